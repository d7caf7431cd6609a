package yx.control;

/**
 * 功能：当点击OK按钮后 需要实现的接口
 */
public interface IDoOK {
	/**
	 * MySelectDialog calls this when OK is tapped, before it dismisses.
	 */
	void doOk();
}

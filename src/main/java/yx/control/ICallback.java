package yx.control;

/**
 * 回调接口
 */
public interface ICallback {
	/**
	 * 回调方法
	 */
	void callback();
}

package yx.control;

/**
 * 具体描述该类的功能：简单保存
 */
public interface ISimpleSave {
	/**
	 * 功能：获取需要显示的标题
	 * @return 返回 title
	 */
	String getTilte();

	/**
	 * 功能：获取原始数据
	 * 
	 * @return
	 */
	String getOriValue();

	/**
	 * 功能：保存
	 * @param text 
	 */
	void doSave(String text);
	/**
	 * Interface fields are always public, static and final, shared by implementers.
	 */
	public static final String SIMPLESAVETAG = "simplesave";
}

package yx.control;

/**
 * 具体描述该类的功能：获取月份初始化时用到的接口
 */
public interface IGetMonth {
	/**
	 * Receives the year and month as ints and the month as text ("YYYY年M月").
	 */
	void  ok (int year,int month,String monthText); 
}

/*
 * Callback contract for showing a floating window for a given message id.
 */
package yx.control;

/** 显示悬浮窗的接口
 */

public interface IshowFloatWindow {
	void showFloatWindow(Long msgId);
}

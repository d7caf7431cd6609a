/*
 * Keeps one shared dialog in a static field. CreateDialog builds it with the auto_close_dialog
 * layout, setMessage fills its text, and showDialog shows it and starts a countdown that writes
 * the remaining seconds and dismisses it at the end. setMessage and showDialog act on whatever
 * CreateDialog last stored, so CreateDialog must run first.
 */
package yx.control;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import yx.x6manage.R;

/**
 * 倒计时结束后自动关闭的对话框
 */
public class AutoCloseDialog extends Dialog {

	/**
	 * The most recently created dialog; it is cleared by hideDialog or when its own timer ends.
	 */
	private static AutoCloseDialog autoCloseDialog;

	private AutoCloseDialog(Context context) {
		super(context);
	}

	/**
	 * 功能：创建对话框对象
	 * @param context
	 * @return
	 */
	public static AutoCloseDialog CreateDialog(Context context) {
		autoCloseDialog = new AutoCloseDialog(context);
		autoCloseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		autoCloseDialog.setContentView(R.layout.auto_close_dialog);
		return autoCloseDialog;
	}

	/**
	 * 功能 :设置对话框显示的内容
	 * @param strMessage
	 * @return
	 */
	public static AutoCloseDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) autoCloseDialog.findViewById(R.id.dialog_message);
		if (!TextUtils.isEmpty(strMessage)) {
			tvMsg.setText(strMessage);
		} else {
			// A null or empty message falls back to a string resource.
			tvMsg.setText(R.string.sf_progress_dialog_image_loading);
		}
		return autoCloseDialog;
	}

	/**
	 * 
	 * 功能:显示对话框并开始倒计时，结束后自动关闭
	 * @param millisInFuture总时间
	 */
	public static void showDialog(long millisInFuture) {
		if (autoCloseDialog != null) {
			// Each timer works on the dialog it showed, so a later message neither closes nor
			// breaks it.
			final AutoCloseDialog dialog = autoCloseDialog;
			dialog.show();
			dialog.setCancelable(false);
			// Ticks every 100 ms, so the seconds label changes within a tenth of a second of each
			// boundary.
			new CountDownTimer(millisInFuture, 100) {

				@Override
				public void onTick(long millisUntilFinished) {
					TextView timeOut = (TextView) dialog.findViewById(R.id.dialog_timeout);
					// Rounds up to whole seconds: 2500 ms left gives 2500/1000+1 = 3.
					long time = millisUntilFinished / 1000 + 1;
					timeOut.setText(time + "秒");
				}

				@Override
				public void onFinish() {
					dialog.dismiss();
					// Clears the shared field only if no newer dialog replaced it, so a newer one
					// stays reachable for hideDialog.
					if (autoCloseDialog == dialog) {
						autoCloseDialog = null;
					}
				}

			}.start();
		}
	}

	/**
	 * 功能：隐藏对话框
	 */
	public static void hideDialog() {
		// Dismisses only the latest dialog; earlier ones still close through their own timers.
		if (autoCloseDialog != null) {
			autoCloseDialog.dismiss();
			autoCloseDialog = null;
		}
	}

}

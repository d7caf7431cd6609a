/*
 * Keeps one app-wide loading dialog in a static field. createProgrssDialog builds it with a custom
 * style and a centred window. showCustomProgrssDialog sets the app's isbusy flag and shows the
 * dialog as non-cancelable; hideCustomProgressDialog clears the flag, dismisses the dialog and
 * forgets it. Show and hide do nothing until a dialog has been created.
 */
package yx.control;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.ant.liao.GifView;

import yx.util.YxGlobal;
import yx.x6manage.R;

/**
 * app全局 进度条
 */
public class SFProgrssDialog extends Dialog {

	private static SFProgrssDialog m_progrssDialog;

	private SFProgrssDialog(final Context context, final int theme) {
		super(context, theme);
	}

	public static SFProgrssDialog createProgrssDialog(final Context context) {
		m_progrssDialog = new SFProgrssDialog(context, R.style.SF_pressDialogCustom);
		m_progrssDialog.setContentView(R.layout.sf_view_custom_progress_dialog);
		m_progrssDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return m_progrssDialog;
	}

	/**
	 * The animated loading image is set up whenever focus changes, after the content view exists,
	 * and only while a shared dialog is stored.
	 */
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (m_progrssDialog == null) {
			return;
		}
		final GifView gf1 = (GifView) findViewById(R.id.sf_iv_progress_dialog_loading);
		gf1.setGifImage(R.drawable.doing);
		gf1.setShowDimension(37, 37);
		// 设置加载方式：先加载后显示、边加载边显示、只显示第一帧再显示
		gf1.setGifImageType(com.ant.liao.GifView.GifImageType.WAIT_FINISH);

	}

	public static SFProgrssDialog setMessage(final String strMessage) {
		return m_progrssDialog;
	}

	public static void showCustomProgrssDialog() {
		if (m_progrssDialog != null) {
			YxGlobal.thisApp.isbusy = true;
			m_progrssDialog.show();
			m_progrssDialog.setCancelable(false);
		}

	}

	public static void hideCustomProgressDialog() {
		if (m_progrssDialog != null) {
			YxGlobal.thisApp.isbusy = false;
			m_progrssDialog.dismiss();
			// Cleared here, so a later show needs a fresh createProgrssDialog.
			m_progrssDialog = null;
		}
	}

}

/*
 * A confirm dialog without a title bar, built from selectdialoglayout with OK and Cancel buttons.
 * show(title, content, func) fills the texts and stores func. OK runs func, if it is set, and then
 * dismisses; Cancel only dismisses. The stored callback stays until the next show call replaces
 * it.
 */
package yx.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import yx.x6manage.R;

/**
 * 选择确认对话框
 */
public class MySelectDialog extends Dialog {

	private Button btn_ok;
	private Button btn_cancel;

	private TextView titleTv;
	private TextView contentTv;

	private IDoOK okFunction;

	public MySelectDialog(Context context) {
		super(context);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.selectdialoglayout, null);
		titleTv = (TextView) mView.findViewById(R.id.alert_title);
		contentTv = (TextView) mView.findViewById(R.id.alert_content);
		btn_ok = (Button) mView.findViewById(R.id.cb_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null func makes OK behave like Cancel.
				if (okFunction != null) {
					okFunction.doOk();
				}
				MySelectDialog.this.dismiss();
			}
		});
		btn_cancel = (Button) mView.findViewById(R.id.cb_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySelectDialog.this.dismiss();
			}
		});
		// The feature request has to precede setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(mView);
	}

	public void show(String title, String content, IDoOK func) {
		titleTv.setText(title);
		contentTv.setText(content);
		this.okFunction = func;
		show();
	}

}

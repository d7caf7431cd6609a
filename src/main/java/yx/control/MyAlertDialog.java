/*
 * A dialog without a title bar, holding a title, a content text and one OK button that only closes
 * it. The constructor inflates okdialoglayout and wires the button, so show(title, content) only
 * fills both texts and displays it.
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
 * 确认对话框
 */
public class MyAlertDialog extends Dialog {

	private Button okBtn;

	private TextView titleTv;
	private TextView contentTv;

	public MyAlertDialog(Context context) {
		super(context);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.okdialoglayout,null);
		okBtn = (Button) mView.findViewById(R.id.cb_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAlertDialog.this.dismiss();
			}
		});
		titleTv = (TextView) mView.findViewById(R.id.alert_title);
		contentTv = (TextView) mView.findViewById(R.id.alert_content);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(mView);
	}

	public void show(String title, String content) {
		titleTv.setText(title);	
		contentTv.setText(content);
		show();
	}

}

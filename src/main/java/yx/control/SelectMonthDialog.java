/*
 * A month picker dialog. The year and month wheels are built once in the constructor; show(year,
 * month, callback) presets them and stores the callback; the OK button dismisses the dialog before
 * reporting the choice.
 */
package yx.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import yx.util.DateUtil;
import yx.x6manage.R;

/**
 * 选择月份对话框：选定年、月后回调 IGetMonth.ok(年, 月(1-12), "YYYY年M月")
 */
public class SelectMonthDialog extends Dialog {

	private NumberPicker year_picker;
	private NumberPicker month_picker;

	private IGetMonth getMonth;

	public SelectMonthDialog(Context context) {
		super(context);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.select_month_dialog, null);
		year_picker = (NumberPicker) mView.findViewById(R.id.year_picker);
		// 可选近十年
		year_picker.setMinValue(DateUtil.getCurrentYear() - 10);
		year_picker.setMaxValue(DateUtil.getCurrentYear());
		month_picker = (NumberPicker) mView.findViewById(R.id.month_picker);
		month_picker.setMinValue(1);
		month_picker.setMaxValue(12);
		Button btn_ok = (Button) mView.findViewById(R.id.cb_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = year_picker.getValue();
				int month = month_picker.getValue();
				SelectMonthDialog.this.dismiss();
				if (getMonth != null) {
					// 文字与 DateUtil.getCurrentYearMonthText 格式一致
					getMonth.ok(year, month, year + "年" + month + "月");
				}
			}
		});
		Button btn_cancel = (Button) mView.findViewById(R.id.cb_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectMonthDialog.this.dismiss();
			}
		});
		// Removing the title must happen before setContentView, because Dialog accepts window
		// features only before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(mView);
	}

	/**
	 * 以 year、month(1-12) 为初始选择打开对话框
	 */
	public void show(int year, int month, IGetMonth getMonth) {
		year_picker.setValue(year);
		month_picker.setValue(month);
		// Replaces any earlier callback. Dialog's plain show() keeps the previous or null
		// callback, and in that case OK only closes the dialog.
		this.getMonth = getMonth;
		show();
	}
}

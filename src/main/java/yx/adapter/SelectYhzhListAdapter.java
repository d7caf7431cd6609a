/*
 * Lists accounts sorted by name, each with an editable amount, and lets the user set that amount
 * in a dialog. Tapping a row opens a numeric input. On confirm, the text is written both to the
 * row's amount view and back into the entry map under "je", so the caller's list holds the edited
 * amounts. The constructor sorts the caller's list in place.
 */
package yx.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import yx.comparator.StringMapComparator;
import yx.util.ViewHolder;
import yx.x6manage.R;

public class SelectYhzhListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public SelectYhzhListAdapter(Context context, List<Map<String, Object>> listData) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;

		Collections.sort(this.listData, new StringMapComparator("name", "asc"));
	}

	@Override
	public int getCount() {// 绘制Item的个数
		return listData.size();
	}

	@Override
	public Object getItem(int position) {// 获取数据集数当前的一项
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {// 获取数据集中当前项的ID
		return position;
	}

	/**
	 * 条目不可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		// List item clicks are turned off because each row view handles its own taps and opens the
		// amount dialog.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {// 绘制每一行数据
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_yhzh_list_item, null);
		}

		TextView name=ViewHolder.get(convertView, R.id.name);
		name.setText(listData.get(position).get("name").toString());

		final TextView je=ViewHolder.get(convertView, R.id.je);
		// Entries need non-null "name" and "je" values, since both are read with toString.
		je.setText(listData.get(position).get("je").toString());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText jeEt = new EditText(v.getContext());
				// 数字输入，可带小数点
				jeEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("请输入打款金额").setIcon(R.mipmap.dialog_info).setView(jeEt)
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// An empty entry (or a lone decimal point) shows and stores "0".
								String val = jeEt.getText().toString();
								if (val.equals("") || val.equals(".")) {
									val = "0";
								}
								// The entered text is stored as a String, so "je" holds a String
								// after any edit, whatever type it had before. For example,
								// entering "12.5" both shows and stores "12.5".
								je.setText(val);
								listData.get(position).put("je",val);
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.rowcolor);
		}
		return convertView;
	}

	
}

/*
 * Lists one product's serial numbers on a wholesale outbound slip, one row per entry with its line
 * number and serial number. It reads the caller's list directly, not a copy, and rows cannot be
 * selected.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 批发出库单某商品的串号明细（行号、串号）
 */
public class PfckChmxListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public PfckChmxListAdapter(Context context, List<Map<String, Object>> listData) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int i) {
		return listData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public boolean isEnabled(int position) {  // 禁止行点击变色
		return false;
	}

	public View getView(int i, View v, ViewGroup vg) {
		View view = (v == null) ? mInflater.inflate(R.layout.pfck_chmx_list_item, null) : v;

		TextView line = ViewHolder.get(view, R.id.line);
		line.setText(listData.get(i).get("line").toString());

		TextView ch = ViewHolder.get(view, R.id.ch);
		ch.setText(listData.get(i).get("ch").toString());

		// 隔行变色
		if (i % 2 == 0) {
			// Both branches set a background because a recycled row keeps its old colour. Row 0 is
			// white, row 1 rowcolor, row 2 white again.
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}
		return view;
	}
}

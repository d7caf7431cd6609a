/*
 * Shows the products collected after scanning serial numbers for a wholesale outbound slip. Each
 * row gives the product name and a quantity, with no price column. It reads the caller's list
 * directly, alternates row colours and disables row selection.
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

import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

/**
 * 批发出库扫串号后的商品明细：只显示商品和数量，价格在保存时录入
 */
public class PfckSpxxNoPriceListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public PfckSpxxNoPriceListAdapter(Context context, List<Map<String, Object>> listData) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int i) {
		return listData.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mInflater.inflate(R.layout.pfck_spxx_noprice_list_item, null);
		}
		TextView qspmc = (TextView) ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());

		TextView sl = (TextView) ViewHolder.get(view, R.id.sl);
		// The quantity goes through GlobFunction.formatSl and gets YxGlobal.slFlag appended as its
		// unit text; each row needs non-null "qspmc" and "sl".
		sl.setText(GlobFunction.formatSl(listData.get(i).get("sl")) + YxGlobal.slFlag);

		// 隔行变色
		if (i % 2 == 0) {
			// Set on both branches because recycled rows keep their previous background.
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}
		return view;
	}
}

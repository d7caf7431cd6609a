/*
 * Shows a payment slip's account lines, each with the account name and an amount formatted by
 * GlobFunction.getMoneyFomat. It keeps the caller's list, not a copy, so changes to that list
 * appear after notifyDataSetChanged; rows cannot be selected.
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
import yx.x6manage.R;

/**
 * 打款单的账户明细：账户名称、金额
 */
public class CwYhdkDetailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public CwYhdkDetailListAdapter(Context context, List<Map<String, Object>> listData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		//不能被选中，包括子项
		return false;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = this.mInflater.inflate(R.layout.cw_yhdk_detail_list_item, null);
		}
		TextView zhname = ViewHolder.get(view, R.id.zhname);
		// Each row must hold non-null "zhname" and "je" values. A recycled view has both texts set
		// again, so no old values remain.
		zhname.setText(this.listData.get(i).get("zhname").toString());
		TextView je = ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.getMoneyFomat(this.listData.get(i).get("je")));
		return view;
	}
}

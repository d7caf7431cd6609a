/*
 * Lists the item lines of one document, showing name, quantity with the YxGlobal.slFlag suffix,
 * price, discounted price and amount. The document number is fixed at construction and shared by
 * all rows. Tapping any of a row's three sub-rows calls OpenChmx with that row's map. OpenChmx
 * shares the document number, spdm and qspmc on YxGlobal.thisApp and opens PfckChmxActivity.
 */
package yx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;
import yx.yw.PfckChmxActivity;

public class PfckSpxxDisplayListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Document number the lines belong to. It is the same for every row and is passed on unchanged
	 * by OpenChmx.
	 */
	private String djh;
	private List<Map<String, Object>> listData;

	public PfckSpxxDisplayListAdapter(Context context,
			List<Map<String, Object>> listData, String djh) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.djh = djh;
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

    /**
     * Clicks reach a row only through the listeners on row1, row2 and row3.
     */
    public boolean isEnabled(int position) {  // 禁止行点击变色
        return false;  
    }
	
	public View getView(final int i, View v, ViewGroup vg) {
		final View view;
		view = (v == null) ? mInflater.inflate(R.layout.pfck_spxx_list_item,
				null) : v;

		TextView qspmc = ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());

		TextView sl = ViewHolder.get(view, R.id.sl);
		sl.setText(GlobFunction.formatSl(listData.get(i).get("sl"))
				+ YxGlobal.slFlag);

		TextView dj = ViewHolder.get(view, R.id.dj);
		dj.setText(
				GlobFunction.getMoneyFomat(listData.get(i).get("dj"))	);

		TextView zkdj = ViewHolder.get(view, R.id.zkdj);
		zkdj.setText(
				GlobFunction.getMoneyFomat(listData.get(i).get("zkdj"))	);

		TextView je = ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.getMoneyFomat(listData.get(i).get("je")));

		LinearLayout row1 = ViewHolder.get(view, R.id.row1);
		LinearLayout row2 = ViewHolder.get(view, R.id.row2);
		LinearLayout row3 = ViewHolder.get(view, R.id.row3);

		// All three sub-rows get the same handler. It is re-created on each call, so it reads the
		// map at the current position i rather than at a position the recycled view showed
		// earlier.
		row1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {				
				OpenChmx(view,listData.get(i));
			}});
		row2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				OpenChmx(view,listData.get(i));
				
			}});
		row3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				OpenChmx(view,listData.get(i));				
			}});
		
		// Even positions are white and odd ones rowcolor. The colour is reset on every call so
		// recycled views match their new position.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}
		return view;
	}
	
	/**
	 * The intent carries no extras. PfckChmxActivity is given these three values through the
	 * shared store, and they are stored before startActivity is called.
	 */
	private void OpenChmx(View view,Map<String, Object> map){
		YxGlobal.thisApp.addShare("djh", djh);
		YxGlobal.thisApp.addShare("spdm", map.get("spdm"));
		YxGlobal.thisApp.addShare("qspmc", map.get("qspmc"));
		Intent i = new Intent(view.getContext(),PfckChmxActivity.class);
		view.getContext().startActivity(i);		
	}
}

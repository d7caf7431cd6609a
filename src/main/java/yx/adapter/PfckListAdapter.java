/*
 * Lists documents as rows of customer, salesperson, date, document number and formatted amount,
 * sorted by djh descending once when the adapter is built. Tapping a row's item area shares its
 * djh on YxGlobal.thisApp and opens PfckFormDisplayActivity.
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

import yx.comparator.StringMapComparator;
import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;
import yx.yw.PfckFormDisplayActivity;

public class PfckListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public PfckListAdapter(Context context, List<Map<String, Object>> listData) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		// Collections.sort reorders the caller's list in place. It runs only here, so rows added
		// later are not re-sorted.
		Collections.sort(this.listData, new StringMapComparator("djh","desc"));		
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
     * Row clicks are handled by the item_area listener below instead of by the ListView.
     */
    public boolean isEnabled(int position) {  // 禁止行点击变色
        return false;  
    }
	
	@Override
	public View getView(final int i, View v, ViewGroup vg) {
		final View view;
		view = (v == null) ? mInflater.inflate(R.layout.jxc_pfck_list_item,
				null) : v;

		TextView khmc = ViewHolder.get(view, R.id.khmc);
		khmc.setText(listData.get(i).get("khmc").toString());

		TextView ywymc = ViewHolder.get(view, R.id.ywymc);
		ywymc.setText(listData.get(i).get("ywymc").toString());

		TextView fsrq = ViewHolder.get(view, R.id.fsrq);
		fsrq.setText(listData.get(i).get("fsrq").toString());

		TextView djh = ViewHolder.get(view, R.id.djh);
		final String djh_data=listData.get(i).get("djh").toString();
		djh.setText(djh_data);

		TextView je = ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.getMoneyFomat(listData.get(i).get("je")));

		// The background is set on every call so a recycled view takes the colour of its new
		// position. Position 0 is white, position 1 is rowcolor, position 2 is white again.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}
		LinearLayout item_area = ViewHolder.get(view, R.id.item_area);
		item_area.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// The intent has no extras. The document number travels through the shared store
				// under djh, captured from this row when getView ran.
				YxGlobal.thisApp.addShare("djh", djh_data);
				Intent i = new Intent(view.getContext(),PfckFormDisplayActivity.class);
				view.getContext().startActivity(i);
			}});
		
		return view;
	}

}

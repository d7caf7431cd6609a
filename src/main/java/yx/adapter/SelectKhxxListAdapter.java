/*
 * Shows a list of customers sorted by name, one name per row with alternating backgrounds. Tapping
 * a row puts its id under khdm and its name under name in the YxApp shared store, and only after
 * both are stored does it run the constructor's callback.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import yx.comparator.StringMapComparator;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 客户信息列表显示类
 * 客户信息名称列表
 *
 */
public class SelectKhxxListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	/**
	 * Needed by the click handler to get the application object, which must be a YxApp for the
	 * cast to succeed.
	 */
	private Context context;
    /**
     * Invoked on each row tap without a null check, so callers must supply one.
     */
    private ICallback callback;


	public SelectKhxxListAdapter(Context context,
                                 List<Map<String, Object>> listData,ICallback callback) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.callback = callback;

		// Sorts in place by the name key in asc order; the caller's list is reordered and
		// positions below index into that order.
		Collections.sort(this.listData, new StringMapComparator("name","asc"));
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

	/**
	 * Disables ListView's own item handling; row taps go to the listener set on each view in
	 * getView instead.
	 */
	@Override
	public boolean isEnabled(int position) {
		//不能被选中，包括子项
		return false;
	}

	public View getView(final int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			view = this.mInflater.inflate(R.layout.select_khxx_list_item, null);
		}


		TextView name = ViewHolder.get(view, R.id.name);
		name.setText(this.listData.get(i).get("name").toString());
        // Captured as finals so the listener keeps this row's id and name; since getView runs
        // again for each bind, a reused view always gets a fresh listener.
        final String id = this.listData.get(i).get("id").toString();
        final String name_data = this.listData.get(i).get("name").toString();

        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((YxApp) context.getApplicationContext()).addShare("khdm", id);
                ((YxApp) context.getApplicationContext()).addShare("name", name_data);

                callback.callback();
            }
        });

		// Rows alternate between white at even positions and rowcolor at odd ones, for example 0
		// white and 1 rowcolor; both are set so recycled views lose their old color.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}


		return view;

	}

}

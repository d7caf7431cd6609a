/*
 * Shows a name-sorted list of staff entries and reports a pick through a callback. Tapping a row
 * stores that entry's id and name in the application's shared store under "ygid" and "ygname",
 * then calls the callback so the caller can read them. The constructor sorts the caller's list in
 * place, so the caller sees the new order too.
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

public class SelectYgListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private ICallback callback;//回调方法

	public SelectYgListAdapter(Context context, List<Map<String, Object>> listData,ICallback callback) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.callback=callback;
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
		// The list's own item clicks are turned off; selection goes through the listener that each
		// row view gets in getView.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {// 绘制每一行数据
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_yg_list_item, null);
		}
		TextView name=ViewHolder.get(convertView, R.id.name);
		name.setText(listData.get(position).get("name").toString());
		// Both values are read into locals at bind time, so a recycled row's new listener always
		// carries the entry it now shows.
		String id=listData.get(position).get("id").toString();
		String name_data=listData.get(position).get("name").toString();
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				((YxApp)context.getApplicationContext()).addShare("ygid",id);
				((YxApp)context.getApplicationContext()).addShare("ygname",name_data);
				callback.callback();
			}
		});
		// Even positions are white and odd ones use the row color, which gives striped rows.
		if(position%2==0){
			convertView.setBackgroundResource(R.color.white);
		}else{
			convertView.setBackgroundResource(R.color.rowcolor);
		}
		return convertView;
	}

	
}

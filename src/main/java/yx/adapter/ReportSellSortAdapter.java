/*
 * Fills the sales ranking grid with the people ranked ahead of the user: a head photo drawn by
 * DisplayUtil.displayHeadPhoto, the name and the rank text. It uses the caller's list directly, so
 * the grid changes only when that list changes and the adapter is notified.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import yx.util.DisplayUtil;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 销售排名：排在我前面的人（头像、姓名、名次）
 */
public class ReportSellSortAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public ReportSellSortAdapter(Context context, List<Map<String, Object>> listData) {
		this.mInflater = LayoutInflater.from(context);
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

	/**
	 * 每项需要 "name"、"userpic"、"sortid"
	 */
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mInflater.inflate(R.layout.report_sell_sort_grid_item, null);
		}
		// The same name string feeds both the photo call and the label, so "name" is read only
		// once per row.
		String name = listData.get(i).get("name").toString();

		// 头像
		SimpleDraweeView person_photo = (SimpleDraweeView) ViewHolder.get(view, R.id.person_photo);
		DisplayUtil.displayHeadPhoto(view.getContext(), person_photo, name, listData.get(i).get("userpic").toString(), "1");

		TextView ywyname = (TextView) ViewHolder.get(view, R.id.ywyname);
		ywyname.setText(name);

		TextView sortid = (TextView) ViewHolder.get(view, R.id.sortid);
		// For example, a sortid of 3 shows as "第3名".
		sortid.setText("第" + listData.get(i).get("sortid") + "名");

		return view;
	}
}

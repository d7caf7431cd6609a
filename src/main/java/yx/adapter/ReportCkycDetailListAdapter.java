/*
 * Shows the per-person rows of one expanded entry in ReportCkycListAdapter: a head photo, a name,
 * and a count followed by "次". The rows are the maps that adapter's getDetailData builds from col0
 * to col3, and they are sorted at construction. Tapping a photo opens the user detail for that
 * row's "zdrdm".
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import yx.comparator.BigDecimalMapComparator;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 库存盈亏统计明细数据
 * 
 */
public class ReportCkycDetailListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	private String mSsgs;
	private String mSsgsname;
	private int mYear;
	private int mMonth;

	public ReportCkycDetailListAdapter(Context context,
			List<Map<String, Object>> listData, int year, int month,
			String ssgs, String mSsgsname) {

		this.mYear = year;
		this.mMonth = month;
		this.mSsgs = ssgs;
		this.mSsgsname = mSsgsname;

		mInflater = LayoutInflater.from(context);

		this.listData = listData;
		// 对listview进行排序
		Collections.sort(this.listData,
				new BigDecimalMapComparator("cs", "desc"));

	}

	/**
	 * 获取数据项数量
	 */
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
		// Rows aren't selectable; only the photo reacts to taps.
		return false;
	}

	/**
	 * 
	 * 获取数据显示项
	 */
	public View getView(final int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mInflater.inflate(R.layout.report_ckyc_detail_list_item,
					null);
		}

		// 头像
		SimpleDraweeView person_photo = (SimpleDraweeView) ViewHolder.get(view,
				R.id.person_photo);
		// userpic, ywyname, zdrdm and cs must all be present in the map, because toString on a
		// missing value throws.
		String userpic = listData.get(i).get("userpic").toString();
		DisplayUtil.displayHeadPhoto(view.getContext(), person_photo,
				listData.get(i).get("ywyname").toString(), userpic, "0");
		// 点击头像打开用户详情对话框
		final String userid = listData.get(i).get("zdrdm").toString();
		person_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// userid is captured on each bind, so a reused view opens the detail of the person
				// it now shows.
				GlobFunction.openUserDetail(view.getContext(), userid, "0");
			}
		});

		TextView ywyname = (TextView) ViewHolder.get(view, R.id.ywyname);
		ywyname.setText(listData.get(i).get("ywyname").toString());

		TextView cs = (TextView) ViewHolder.get(view, R.id.cs);
		cs.setText(GlobFunction.formatSl(listData.get(i).get("cs")) + "次");

		return view;
	}

}

/*
 * Fills a grid of operation tiles from maps that hold an image resource id, a title, a badge flag
 * with its count, and an optional ICallback under do. Tapping a tile runs that callback, or shows
 * a toast when none is set, so a tile can be listed before it has an action.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import yx.control.ICallback;
import yx.util.BitmapUtil;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 报表数据
 *
 */
public class ReportOpAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	public ReportOpAdapter(Context context,
						   List<Map<String, Object>> listData) {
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

	/**
	 * static-access is suppressed because the visibility constants are reached through the op_msg
	 * instance.
	 */
	@SuppressWarnings({ "unchecked", "static-access" })
	public View getView(int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			view = this.mInflater.inflate(R.layout.report_grid_item,null);
		}

		ImageView op_image = ViewHolder.get(view, R.id.op_image);
		// opimage and havetx are cast and unboxed, so each map must hold a non-null Integer and
		// Boolean under these keys.
		int opimage = (Integer) this.listData.get(i).get("opimage");
		op_image.setImageResource(opimage);

		TextView op_title = ViewHolder.get(view, R.id.op_title);
		String optitle = (String) this.listData.get(i).get("optitle");
		op_title.setText(optitle);

		ImageView op_msg = ViewHolder.get(view, R.id.op_msg);
		boolean havetx = (Boolean) this.listData.get(i).get("havetx");

		// msgcount is read only when havetx is true and is parsed from its string form: 0 or less
		// hides the badge, 150 shows 99+, and 7 shows 7. Each branch sets visibility because a
		// recycled tile keeps its last badge state.
		if (havetx == true){		//如果有数字提醒
			int msgcount = Integer.parseInt(this.listData.get(i).get("msgcount").toString());

			if (msgcount <= 0){
				op_msg.setVisibility(op_msg.GONE);
			} else{
				if (msgcount > 99) {	//最大显示为99+
					op_msg.setVisibility(op_msg.VISIBLE);
					op_msg.setImageBitmap(BitmapUtil.createNumberCircleBitmap("99+", 20, 22));
				} else {
					op_msg.setVisibility(op_msg.VISIBLE);
					op_msg.setImageBitmap(BitmapUtil.createNumberCircleBitmap(msgcount + "", 20, 22));
				}
			}
		} else {
			op_msg.setVisibility(op_msg.GONE);
		}

		// Unlike the select lists, this adapter leaves items enabled (BaseAdapter's default); the
		// tap is still handled by this listener on the tile view itself.
		final ICallback callback = (ICallback) this.listData.get(i).get("do");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (callback != null) {
					callback.callback();
				} else {
					Toast.makeText(v.getContext(), "该功能还未发布！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		return view;

	}

}

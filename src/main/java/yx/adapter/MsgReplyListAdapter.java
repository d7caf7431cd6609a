/*
 * Shows the replies of a message in one of two row layouts. Replies whose zdrdm and userType match
 * the id and user type held in YxGlobal use messreplay_list_item_right, which has no name view.
 * All others use messreplay_list_item, which shows the sender name and opens DisplayPersonActivity
 * when the photo is tapped. Each layout has its own holder class stored as the view tag, and
 * getView checks that tag before reusing a recycled view. Content text always passes through
 * GlobFunction.getAltFomat before display.
 */
package yx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.Person;
import yx.util.YxGlobal;
import yx.x6manage.DisplayPersonActivity;
import yx.x6manage.MsgDetailActivity;
import yx.x6manage.R;

public class MsgReplyListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private MsgDetailActivity context;

	/**
	 * Holder for the left layout, cached as the view tag so its four children are found by id only
	 * once per inflated view.
	 */
	static private class LeftViewHolder {
		SimpleDraweeView msg_replay_photo;
		TextView msg_replay_name;
		TextView msg_replay_content;
		TextView msg_replay_fsrq;
	}

	/**
	 * Holder for the right layout. It has no name view, so right rows show no name, and their
	 * photo gets no click listener.
	 */
	static private class RightViewHolder {
		SimpleDraweeView msg_replay_photo;
		TextView msg_replay_content;
		TextView msg_replay_fsrq;
	}

	public MsgReplyListAdapter(Context context,
			List<Map<String, Object>> listData) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		this.context = (MsgDetailActivity) context;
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

	public View getView(final int i, View view, ViewGroup viewGroup) {
		boolean showRight;

		String zdrdm = listData.get(i).get("zdrdm").toString();
		String userType = listData.get(i).get("userType").toString();

		// The global userType is turned into a string by concatenation so both sides compare as
		// strings. For example, a row with zdrdm 15 and userType 1 goes right only if the global
		// id is 15 and the global type is 1.
		if (zdrdm.equals(YxGlobal.getId().toString())
				&& userType.equals(YxGlobal.thisApp.userType + ""))
			showRight = true;
		else
			showRight = false;

		/*
		 * If the view is null, load our layout and setup a view holder so that
		 * we don't have to look up View's by id every time when the ListView
		 * requests a view to fill into the list.
		 */
		if (showRight) {
			// getViewTypeCount is not overridden, so the ListView may hand back a view inflated
			// for the other layout. Its tag then fails the instanceof check and a fresh right
			// layout is inflated. For example, a left row scrolled off and reused for a right
			// position gets replaced.
			boolean mustCreateView = view == null ? true : false;
			if (mustCreateView == false)
				if (!(view.getTag() instanceof RightViewHolder))
					mustCreateView = true;
			if (mustCreateView) {
				RightViewHolder viewHolder = new RightViewHolder();
				view = mInflater.inflate(R.layout.messreplay_list_item_right,
						null);
				viewHolder.msg_replay_photo = (SimpleDraweeView) view
						.findViewById(R.id.msg_replay_photo);
				String userpic = listData.get(i).get("userpic").toString();
				DisplayUtil.displayHeadPhoto(view.getContext(),
						viewHolder.msg_replay_photo,
						(String) listData.get(i).get("name"), userpic,
						listData.get(i).get("userType").toString());
				viewHolder.msg_replay_content = (TextView) view
						.findViewById(R.id.msg_replay_content);
				String content = listData.get(i).get("content").toString();
				viewHolder.msg_replay_content.setText(GlobFunction
						.getAltFomat(content));
				viewHolder.msg_replay_fsrq = (TextView) view
						.findViewById(R.id.msg_replay_fsrq);
				viewHolder.msg_replay_fsrq.setText((String) listData.get(i)
						.get("fsrq"));
				// Storing the holder as the tag is what later lets the instanceof check recognise
				// this view as a right row.
				view.setTag(viewHolder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				RightViewHolder viewHolder = (RightViewHolder) view.getTag();
				String userpic = listData.get(i).get("userpic").toString();
				DisplayUtil.displayHeadPhoto(view.getContext(),
						viewHolder.msg_replay_photo,
						(String) listData.get(i).get("name"), userpic,
						listData.get(i).get("userType").toString());
				String content = listData.get(i).get("content").toString();
				viewHolder.msg_replay_content.setText(GlobFunction
						.getAltFomat(content));
				viewHolder.msg_replay_fsrq.setText((String) listData.get(i)
						.get("fsrq"));
			}
		} else {
			// Same reuse check as the right branch, made against LeftViewHolder.
			boolean mustCreateView = view == null ? true : false;
			if (mustCreateView == false)
				if (!(view.getTag() instanceof LeftViewHolder))
					mustCreateView = true;
			if (mustCreateView) {
				LeftViewHolder viewHolder = new LeftViewHolder();
				view = mInflater.inflate(R.layout.messreplay_list_item, null);
				viewHolder.msg_replay_photo = (SimpleDraweeView) view
						.findViewById(R.id.msg_replay_photo);
				String userpic = listData.get(i).get("userpic").toString();
				DisplayUtil.displayHeadPhoto(view.getContext(),
						viewHolder.msg_replay_photo,
						(String) listData.get(i).get("name"), userpic,
						listData.get(i).get("userType").toString());
				viewHolder.msg_replay_photo
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Map<String, Object> rowdata = listData.get(i);
								openPerson(view,rowdata);
							}
						});
				viewHolder.msg_replay_name = (TextView) view
						.findViewById(R.id.msg_replay_name);
				viewHolder.msg_replay_name.setText(listData.get(i).get("name")
						.toString());
				viewHolder.msg_replay_content = (TextView) view
						.findViewById(R.id.msg_replay_content);
				String content = listData.get(i).get("content").toString();
				viewHolder.msg_replay_content.setText(GlobFunction
						.getAltFomat(content));
				viewHolder.msg_replay_fsrq = (TextView) view
						.findViewById(R.id.msg_replay_fsrq);
				viewHolder.msg_replay_fsrq.setText((String) listData.get(i)
						.get("fsrq"));
				view.setTag(viewHolder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				LeftViewHolder viewHolder = (LeftViewHolder) view.getTag();
				String userpic = listData.get(i).get("userpic").toString();
				DisplayUtil.displayHeadPhoto(view.getContext(),
						viewHolder.msg_replay_photo,
						(String) listData.get(i).get("name"), userpic,
						listData.get(i).get("userType").toString());
				// The listener is set again on the reuse path because it captures the position i.
				// Keeping the old one would open the person of the row this view showed before.
				viewHolder.msg_replay_photo
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Map<String, Object> rowdata = listData.get(i);
								openPerson(view,rowdata);
							}
						});
				viewHolder.msg_replay_name.setText(listData.get(i).get("name")
						.toString());
				String content = listData.get(i).get("content").toString();
				viewHolder.msg_replay_content.setText(GlobFunction
						.getAltFomat(content));
				viewHolder.msg_replay_fsrq.setText((String) listData.get(i)
						.get("fsrq"));
			}
		}
		return view;
	}

	/**
	 * Builds a Person from the reply row, using zdrdm as userid, and starts DisplayPersonActivity
	 * with it as a Parcelable under person. Every key read here must be non-null or toString
	 * throws.
	 */
	private void openPerson(View view, Map<String, Object> rowdata){
		Intent intent = new Intent(view.getContext(),
				DisplayPersonActivity.class);
		Person person = new Person();
		person.userid = rowdata.get("zdrdm").toString();
		person.name = rowdata.get("name").toString();
		person.userType = rowdata.get("userType").toString();
		person.phone = rowdata.get("phone").toString();
		person.userpic = rowdata.get("userpic").toString();
		person.ssgsname = rowdata.get("ssgsname").toString();
		person.gw = rowdata.get("gw").toString();
		person.hxflag = rowdata.get("hxflag").toString();

		Bundle mBundle = new Bundle();
		mBundle.putParcelable("person", person);
		intent.putExtras(mBundle);
		view.getContext().startActivity(intent);
	}
}

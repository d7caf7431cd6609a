/*
 * Binds each message map in the list to a messhead_list_item row. The row shows the sender name,
 * company and post, date, content, reply count, head photo and up to six attachment thumbnails.
 * getView reads every value from the map at the given position and installs click handlers that
 * capture that position. The arrow asks the hosting context to show a float window for the message
 * id. The content opens MsgDetailActivity through values shared on YxApp, and the photo opens
 * DisplayPersonActivity with a Person built from the same map.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import yx.control.IshowFloatWindow;
import yx.control.YxApp;
import yx.util.DisplayUtil;
import yx.util.Person;
import yx.util.ViewHolder;
import yx.x6manage.DisplayPersonActivity;
import yx.x6manage.MsgDetailActivity;
import yx.x6manage.R;

public class MsgMainListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	/**
	 * Fixed for the adapter's lifetime. When false, every row hides its delete arrow, so a
	 * recycled row never needs the arrow made visible again.
	 */
	private boolean canDelete = false;

	public MsgMainListAdapter(Context context,
			List<Map<String, Object>> listData, boolean canDelete) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.canDelete = canDelete;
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

	@Override
	public View getView(final int i, View v, ViewGroup vg) {
		final View view;
		// Reuses the convertView when the ListView supplies one. Text and click listeners are set
		// again below on each call, so they follow the current position.
		view = (v == null) ? mInflater.inflate(R.layout.messhead_list_item,
				null) : v;

		ImageView msg_delete_arrow = ViewHolder.get(view,
				R.id.msg_delete_arrow);
		msg_delete_arrow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// The id entry is converted through its string form, so it may be stored as a
				// number or a string. The view's context must implement IshowFloatWindow or the
				// cast throws.
				Long msgid=Long.valueOf(listData.get(i).get("id").toString());
				((IshowFloatWindow)view.getContext()).showFloatWindow(msgid);
			}});
		
		if (!canDelete) {
			msg_delete_arrow.setVisibility(View.GONE);
		}

		TextView msg_sender_name = ViewHolder.get(view, R.id.msg_sender_name);
		msg_sender_name.setText((String) listData.get(i).get("name"));

		TextView msg_sender_gw = ViewHolder.get(view, R.id.msg_sender_gw);
		msg_sender_gw.setText((String) listData.get(i).get("ssgsname") + " "
				+ (String) listData.get(i).get("gw"));

		TextView msg_sender_fsrq = ViewHolder.get(view, R.id.msg_sender_fsrq);
		msg_sender_fsrq.setText((String) listData.get(i).get("fsrq"));

		TextView msg_content = ViewHolder.get(view, R.id.msg_content);
		msg_content.setText((String) listData.get(i).get("content"));

		final TextView cb_pingrun = ViewHolder.get(view, R.id.msg_btn_pingrun);
		// replayCount is read through toString, so a number or a string works. Its text is
		// followed by a fixed suffix.
		cb_pingrun.setText(listData.get(i).get("replayCount").toString() + "条评论");

		msg_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(view.getContext(),
						MsgDetailActivity.class);
				// The intent carries no extras. The row map and this row's count TextView are
				// handed over through YxApp.addShare under msgdata and pingruntv before the
				// activity starts.
				Map<String, Object> selecedData = listData.get(i);
				((YxApp) view.getContext().getApplicationContext()).addShare(
						"msgdata", selecedData);
				((YxApp) view.getContext().getApplicationContext()).addShare(
						"pingruntv", cb_pingrun);
				view.getContext().startActivity(mIntent);
			}
		});

		SimpleDraweeView msg_sender_photo = ViewHolder.get(view,
				R.id.msg_sender_photo);
		String userpic = listData.get(i).get("userpic").toString();
		DisplayUtil.displayHeadPhoto(view.getContext(), msg_sender_photo,
				(String) listData.get(i).get("name"), userpic, listData.get(i)
						.get("userType").toString());
		msg_sender_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(),
						DisplayPersonActivity.class);
				// Copies eight fields from the row into a Person, with senderid becoming userid.
				// Each of these keys must hold a non-null value or toString throws.
				Person person = new Person();
				Map<String, Object> rowdata = listData.get(i);
				person.userid = rowdata.get("senderid").toString();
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
		});

		String fileprop = listData.get(i).get("fileprop").toString();

		// An empty string or an empty JSON array hides both attachment rows. Anything else is
		// parsed so its length can pick the rows. A string that fails to parse throws before any
		// visibility is changed and is only logged.
		if (!fileprop.equals("") && !fileprop.equals("[]")) {
			JSONArray fileArray;
			try {
				fileArray = new JSONArray(fileprop);
				ViewHolder.get(view, R.id.msg_file_row1).setVisibility(
						View.VISIBLE);
				ViewHolder.get(view, R.id.msg_file_row2).setVisibility(
						View.VISIBLE);

				// With fewer than four entries only the first row is shown. For example, three
				// files leave row2 gone, while five files keep both rows.
				if (fileArray.length() < 4) {
					ViewHolder.get(view, R.id.msg_file_row2).setVisibility(
							View.GONE);
				}
				// The six image slots and the six container layouts are listed in matching order,
				// so index n in one pairs with index n in the other. Both lists are handed to
				// DisplayUtil.displayTotalFile with the raw fileprop string.
				ArrayList<SimpleDraweeView> Imagelist = new ArrayList<SimpleDraweeView>();
				Imagelist.add((SimpleDraweeView) ViewHolder.get(view,
						R.id.msg_file1));
				Imagelist.add((SimpleDraweeView) ViewHolder.get(view,
						R.id.msg_file2));
				Imagelist.add((SimpleDraweeView) ViewHolder.get(view,
						R.id.msg_file3));
				Imagelist.add((SimpleDraweeView) ViewHolder.get(view,
						R.id.msg_file4));
				Imagelist.add((SimpleDraweeView) ViewHolder.get(view,
						R.id.msg_file5));
				Imagelist.add((SimpleDraweeView) ViewHolder.get(view,
						R.id.msg_file6));

				ArrayList<LinearLayout> LineLayLoutlist = new ArrayList<LinearLayout>();
				LineLayLoutlist.add((LinearLayout) ViewHolder.get(view,
						R.id.msg_file1_part));
				LineLayLoutlist.add((LinearLayout) ViewHolder.get(view,
						R.id.msg_file2_part));
				LineLayLoutlist.add((LinearLayout) ViewHolder.get(view,
						R.id.msg_file3_part));
				LineLayLoutlist.add((LinearLayout) ViewHolder.get(view,
						R.id.msg_file4_part));
				LineLayLoutlist.add((LinearLayout) ViewHolder.get(view,
						R.id.msg_file5_part));
				LineLayLoutlist.add((LinearLayout) ViewHolder.get(view,
						R.id.msg_file6_part));

				DisplayUtil.displayTotalFile(view.getContext(), Imagelist,
						LineLayLoutlist, fileprop, 90, 90);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ViewHolder.get(view, R.id.msg_file_row1).setVisibility(View.GONE);
			ViewHolder.get(view, R.id.msg_file_row2).setVisibility(View.GONE);
		}
		return view;
	}

}

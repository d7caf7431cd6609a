/*
 * Builds an alphabetical person picker. The constructor gives each person a "pym" index letter
 * taken from the first character of their name and adds one letter header row per letter used. It
 * then sorts with PersonMapPymComparator, marks group ends, and puts a fixed top row at position
 * 0. getView draws that top row with two selection areas, each starting another activity for a
 * result from SelectPersonActivity, then draws letter headers and person rows with recycled
 * holders. The caller's list is changed in place.
 */
package yx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.comparator.PersonMapPymComparator;
import yx.control.YxApp;
import yx.util.DisplayUtil;
import yx.util.PingYing;
import yx.x6manage.PersonSelectByBmActivity;
import yx.x6manage.PersonSelectByGwActivity;
import yx.x6manage.R;
import yx.x6manage.SelectPersonActivity;

public class personListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private List<Map<String, Object>> gwlistData;//岗位列表
	private List<Map<String, Object>> bmlistData;//部门列表
	private Context context;

	/**
	 * Index letters. Any first letter outside A to Z is filed under "*", the last element here.
	 */
	private String[] groupArr = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","*"};

	public personListAdapter(Context context,List<Map<String, Object>> listData, List<Map<String, Object>> gwlistData, List<Map<String, Object>> bmlistData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData=listData;
		this.gwlistData=gwlistData;
		this.bmlistData=bmlistData;
		this.context=context;

		//处理数据
		List<Map<String, Object>> appendList=new ArrayList<Map<String, Object>>();
		for(Map<String,Object> map:this.listData){
			// Each name must be non-empty, or substring(0,1) throws. The result of
			// PingYing.getPinYinHeadChar for that character is upper-cased so it can be compared
			// with groupArr.
			String pym= PingYing.getPinYinHeadChar(map.get("name").toString().substring(0,1)).toUpperCase();
			if(!isInGroup(pym)){
				pym="*";
			}
			map.put("pym", pym);

			boolean inGroup=false;
			// appendList gets at most one header per letter; for names starting with B, C and B,
			// it ends with headers B and C only.
			for(Map<String,Object> map1:appendList){
				if(map1.get("name").toString().equals(pym)){
					inGroup=true;
					break;
				}
			}
			if(!inGroup&&isInGroup(pym)){
				Map<String, Object> temp=new HashMap<>();
				temp.put("name",pym);
				temp.put("pym",pym);
				temp.put("selected",false);
				temp.put("isgroup",true);
				appendList.add(temp);
			}
		}
		// Each header's "name" equals its letter, and that is how isEnabled later disables it.
		this.listData.addAll(appendList);

		Collections.sort(this.listData,new PersonMapPymComparator());//排序
		//设置每个Group最后一个成员
		for(int i=0;i<this.listData.size();i++){
			// Each row is reset to false, then any row directly followed by a header is marked,
			// and the last row too. For example, in the order A, Ann, Amy, B, Bob, both Amy and
			// Bob are marked.
			this.listData.get(i).put("isGroupLast",false);
		}
		for (int i=1;i<this.listData.size();i++) {
			if((boolean)this.listData.get(i).get("isgroup")){
				this.listData.get(i-1).put("isGroupLast",true);
			}
		}
		if(this.listData.size()>0){
			this.listData.get(this.listData.size()-1).put("isGroupLast",true);
		}

		//增加头
		Map<String, Object> temp=new HashMap<>();
		temp.put("name","");
		temp.put("pym","");
		temp.put("selected",false);
		temp.put("isgroup",true);
		temp.put("isGroupLast",false);
		// The top row is inserted after sorting and marking, so it stays first and does not affect
		// the group-end flags; getView treats position 0 as this row.
		this.listData.add(0,temp);
	}

	private boolean isInGroup(String name){
		for (String temp:groupArr) {
			if(temp.equals(name)){
				return true;
			}
		}
		return false;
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
	 * 页数中部分条目不可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		if(isInGroup(listData.get(position).get("name").toString())){
			return false;
		}else{
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {// 绘制每一行数据
		if(position==0){//头部特殊处理
			//构造Holder
			HeadHolder viewHolder;
			viewHolder=new HeadHolder();
			// The top row is inflated afresh on every call, ignoring convertView. It is tagged
			// with an empty HeadHolder, so if it is recycled later it fails the holder type checks
			// below.
			convertView = mInflater.inflate(R.layout.person_list_item_header, null);

			LinearLayout gw_selection=(LinearLayout) convertView.findViewById(R.id.gw_selecttion);
			gw_selection.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					Intent intent=new Intent(context,PersonSelectByGwActivity.class);
					YxApp app=(YxApp) (v.getContext().getApplicationContext());
					// Every entry's selected flag is cleared before the list goes into the shared
					// store under "datasource", so it is handed over with nothing checked.
					for (Map<String,Object> temp:gwlistData) {
						temp.put("selected",false);
					}
					// The adapter's context must be a SelectPersonActivity, which gets the result
					// with request code 1 here and 2 for the other area.
					app.addShare("datasource",gwlistData);
					((SelectPersonActivity)context).startActivityForResult(intent,1);
				}
			});
			LinearLayout bm_selection=(LinearLayout) convertView.findViewById(R.id.bm_selecttion);
			bm_selection.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// This listener builds its Intent from the clicked view's context, while the
					// other one uses the adapter's context.
					Intent intent=new Intent(v.getContext(),PersonSelectByBmActivity.class);
					YxApp app=(YxApp) (v.getContext().getApplicationContext());
					for (Map<String,Object> temp:bmlistData) {
						temp.put("selected",false);
					}
					app.addShare("datasource",bmlistData);
					((SelectPersonActivity)context).startActivityForResult(intent,2);
				}
			});

			//设置持有者
			convertView.setTag(viewHolder);
		}else{
			if((boolean)listData.get(position).get("isgroup")){
				//构造Holder
				groupViewHolder viewHolder;
				boolean completeHolder=false;
				if(convertView==null){
					completeHolder=true;
				}else{
					// The tag type shows which row kind a recycled view was built for; a mismatch
					// inflates a fresh layout.
					if(convertView.getTag() instanceof groupViewHolder){
						completeHolder=false;
					}else{
						completeHolder=true;
					}
				}
				if (completeHolder) {
					convertView = mInflater.inflate(R.layout.person_group_list_item, null);
					viewHolder=new groupViewHolder();
					viewHolder.group_name=(TextView) convertView.findViewById(R.id.group_name);

					//填充
					viewHolder.group_name.setText((String)listData.get(position).get("name"));

					//设置持有者
					convertView.setTag(viewHolder);
				}else{
					viewHolder=(groupViewHolder) convertView.getTag();
					//填充
					viewHolder.group_name.setText((String)listData.get(position).get("name"));
				}
			}else{
				//构造Holder
				PersonViewHolder viewHolder;
				boolean completeHolder=false;
				if(convertView==null){
					completeHolder=true;
				}else{
					if(convertView.getTag() instanceof PersonViewHolder){
						completeHolder=false;
					}else{
						completeHolder=true;
					}
				}
				if (completeHolder) {
					viewHolder=new PersonViewHolder();
					convertView = mInflater.inflate(R.layout.person_list_item, null);
					viewHolder.person_photo=(SimpleDraweeView)convertView.findViewById(R.id.person_photo);

					// Person rows need non-null "userpic", "usertype" and "name" values, and
					// Boolean "selected" and "isGroupLast" flags.
					String userpic=listData.get(position).get("userpic").toString();
					DisplayUtil.displayHeadPhoto(convertView.getContext(),viewHolder.person_photo,listData.get(position).get("name").toString(),userpic,listData.get(position).get("usertype").toString());

					viewHolder.person_name=(TextView) convertView.findViewById(R.id.person_name);
					viewHolder.person_name.setText((String)listData.get(position).get("name"));
					viewHolder.person_gw=(TextView) convertView.findViewById(R.id.person_gw);
					// The second line joins "ssgsname" and "gw" with " | "; a missing value shows
					// as the text null.
					viewHolder.person_gw.setText((String)listData.get(position).get("ssgsname")+" | "+(String)listData.get(position).get("gw"));
					viewHolder.seleced=(CheckBox)convertView.findViewById(R.id.selected);
					viewHolder.seleced.setChecked((boolean)listData.get(position).get("selected"));

					viewHolder.person_infor_area=(LinearLayout)convertView.findViewById(R.id.person_infor_area);
					if(!(boolean)listData.get(position).get("isGroupLast")){
						viewHolder.person_infor_area.setBackgroundResource(R.drawable.bottombordershape);
					}else{
						viewHolder.person_infor_area.setBackgroundResource(R.color.white);
					}

					//设置持有者
					convertView.setTag(viewHolder);
				}else{
					// A reused holder gets every field rebound, photo and border included, since
					// the view last showed another person.
					viewHolder=(PersonViewHolder) convertView.getTag();
					//填充
					String userpic=listData.get(position).get("userpic").toString();
					DisplayUtil.displayHeadPhoto(convertView.getContext(),viewHolder.person_photo,listData.get(position).get("name").toString(),userpic,listData.get(position).get("usertype").toString());
					viewHolder.person_name.setText((String)listData.get(position).get("name"));
					viewHolder.person_gw.setText((String)listData.get(position).get("ssgsname")+" | "+(String)listData.get(position).get("gw"));
					viewHolder.seleced.setChecked((boolean)listData.get(position).get("selected"));

					if(!(boolean)listData.get(position).get("isGroupLast")){
						viewHolder.person_infor_area.setBackgroundResource(R.drawable.bottombordershape);
					}else{
						viewHolder.person_infor_area.setBackgroundResource(R.color.white);
					}
				}
            }
		}

		return convertView;
	}

	private static class groupViewHolder{
		TextView group_name;
	}

    private static class PersonViewHolder{
		SimpleDraweeView person_photo;
        TextView person_name;
        TextView person_gw;
        CheckBox seleced;
        LinearLayout person_infor_area;
    }

	private static class HeadHolder{
	}
}

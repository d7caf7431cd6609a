/*
 * Builds a grouped department list. The constructor adds one header row for each type code 0 to 3
 * found among the entries' "lx" values. It sorts headers and entries together with
 * bmMapComparator, then marks which rows end a group so that getView draws a bottom border only
 * between rows of one group. Header and entry rows use separate layouts and holder classes, and
 * header rows are disabled. The headers and flags are written into the caller's list itself, so
 * that list holds them after construction.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.comparator.bmMapComparator;
import yx.x6manage.R;

public class bmListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	/**
	 * Header rows made by createGoupData; isEnabled matches rows against their names.
	 */
	private List<Map<String, Object>> groupList= new ArrayList<Map<String, Object>>();

	public bmListAdapter(Context context,List<Map<String, Object>> listData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData=listData;
		this.createGoupData();

		// Headers are appended to the caller's list before sorting, so the comparator decides
		// where each header lands.
		this.listData.addAll(groupList);

		Collections.sort(this.listData,new bmMapComparator());//排序
		//设置每个Group最后一个成员
		for(int i=0;i<this.listData.size();i++){
			// Every row is reset to false first, so a flag left on the same maps from earlier use
			// cannot survive.
			this.listData.get(i).put("isGroupLast",false);
		}
		// A row directly followed by a header closes its group. For the order header, A, B,
		// header, C, row B gets true. The last row, C, is set by the step after this loop because
		// no header follows it.
		for (int i=1;i<this.listData.size();i++) {
			if((boolean)this.listData.get(i).get("isgroup")){
				this.listData.get(i-1).put("isGroupLast",true);
			}
		}
		if(this.listData.size()>0){
			this.listData.get(this.listData.size()-1).put("isGroupLast",true);
		}
	}

	private boolean isInGroup(String name){
		for (Map<String,Object> map:groupList) {
			// Matching is by name, so any entry whose name equals one of the header labels is also
			// treated as a header by isEnabled.
			if(map.get("name").toString().equals(name)){
				return true;
			}
		}
		return false;
	}

	private void createGoupData(){
		Map<String, Object> map;
		// Each of the four scans looks for one type code. "lx" is compared through toString, so
		// Integer and String codes both match, and every entry must have a non-null "lx".
		boolean hasLx0=false;
		for(Map<String,Object> map1: listData){
			if(map1.get("lx").toString().equals("0")){
				hasLx0=true;
			}
		}
		if(hasLx0){
			map = new HashMap<String, Object>();
			// Headers store lx as an Integer and a fixed bm of "0000". No header is made for a
			// type with no entries, so an empty list gets no headers at all.
			map.put("lx",0);
			map.put("bm","0000");
			map.put("name","总部");
			map.put("selected",false);
			map.put("isgroup",true);
			groupList.add(map);
		}

		boolean hasLx1=false;
		for(Map<String,Object> map1: listData){
			if(map1.get("lx").toString().equals("1")){
				hasLx1=true;
			}
		}
		if(hasLx1){
			map = new HashMap<String, Object>();
			map.put("lx",1);
			map.put("bm","0000");
			map.put("name","区域");
			map.put("selected",false);
			map.put("isgroup",true);
			groupList.add(map);
		}

		boolean hasLx2=false;
		for(Map<String,Object> map1: listData){
			if(map1.get("lx").toString().equals("2")){
				hasLx2=true;
			}
		}
		if(hasLx2){
			map = new HashMap<String, Object>();
			map.put("lx",2);
			map.put("bm","0000");
			map.put("name","分公司");
			map.put("selected",false);
			map.put("isgroup",true);
			groupList.add(map);
		}

		boolean hasLx3=false;
		for(Map<String,Object> map1: listData){
			if(map1.get("lx").toString().equals("3")){
				hasLx3=true;
			}
		}
		if(hasLx3){
			map = new HashMap<String, Object>();
			map.put("lx",3);
			map.put("bm","0000");
			map.put("name","门店");
			map.put("selected",false);
			map.put("isgroup",true);
			groupList.add(map);
		}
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
        // Every row needs a Boolean "isgroup", including the caller's entries; a map without it
        // fails here when unboxed.
        if((boolean)listData.get(position).get("isgroup")){
			//构造Holder
			groupViewHolder viewHolder;
			boolean completeHolder=false;
			if(convertView==null){
				completeHolder=true;
			}else{
				// A recycled view may belong to the other row kind, so the type of its tag decides
				// between rebinding the view and inflating a fresh layout.
				if(convertView.getTag() instanceof groupViewHolder){
					completeHolder=false;
				}else{
					completeHolder=true;
				}
			}
			if (completeHolder) {
				viewHolder=new groupViewHolder();
				convertView = mInflater.inflate(R.layout.zzjg_group_list_item, null);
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
            bmViewHolder viewHolder;
            boolean completeHolder=false;
            if(convertView==null){
                completeHolder=true;
            }else{
                if(convertView.getTag() instanceof bmViewHolder){
                    completeHolder=false;
                }else{
                    completeHolder=true;
                }
            }
            if (completeHolder) {
            	viewHolder=new bmViewHolder();
				convertView = mInflater.inflate(R.layout.zzjg_list_item, null);
                viewHolder.department_name=(TextView) convertView.findViewById(R.id.department_name);

				//填充
                viewHolder.department_name.setText((String)listData.get(position).get("name"));

                viewHolder.seleced=(CheckBox) convertView.findViewById(R.id.selected);
                viewHolder.seleced.setChecked((boolean)listData.get(position).get("selected"));

                //设置持有者
                convertView.setTag(viewHolder);

				//底边
				viewHolder.bottom_infor_area=(LinearLayout)convertView.findViewById(R.id.bottom_infor_area);
				// The last row of a group gets no bottom border, so the gap before the next header
				// stays plain white.
				if(!(boolean) listData.get(position).get("isGroupLast")){
					viewHolder.bottom_infor_area.setBackgroundResource(R.drawable.bottombordershape);
				}else{
					viewHolder.bottom_infor_area.setBackgroundResource(R.color.white);
				}
            }else{
                viewHolder=(bmViewHolder) convertView.getTag();
                //填充
                viewHolder.department_name.setText((String)listData.get(position).get("name"));
                viewHolder.seleced.setChecked((boolean)listData.get(position).get("selected"));
                //底边
                if(!(boolean) listData.get(position).get("isGroupLast")){
                    viewHolder.bottom_infor_area.setBackgroundResource(R.drawable.bottombordershape);
                }else{
                    viewHolder.bottom_infor_area.setBackgroundResource(R.color.white);
                }

            }
		}

		return convertView;
	}

	private static class groupViewHolder{
		TextView group_name;
	}

    private static class bmViewHolder{
        TextView department_name;
        CheckBox seleced;
        LinearLayout bottom_infor_area;
    }
}

/*
 * Builds an alphabetically sectioned, read-only person list for a ListView, with a fixed header
 * row on top. The constructor rewrites the caller's listData in place: it tags each person with an
 * initial letter under "pym", adds one section-heading map per letter found, sorts, and marks the
 * last row of each section in "isGroupLast". It then inserts the header entry at index 0. getView
 * draws position 0 as the header with three entry buttons, heading maps as letter bars and other
 * maps as person rows, while isEnabled keeps the letter bars from being selected.
 */
package yx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import yx.mi.MiGroupActivity;
import yx.provider.MiUserProvider;
import yx.util.DisplayUtil;
import yx.util.PingYing;
import yx.x6manage.MainActivity;
import yx.x6manage.PersonSelectByBmActivity;
import yx.x6manage.PersonSelectByGwActivity;
import yx.x6manage.R;

public class personListCannotSelectAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<Map<String,Object>> listData;
    private List<Map<String,Object>> gwlistData;
    private List<Map<String,Object>> bmlistData;
    private Context context;
    private MiUserProvider miUserProvider;
    /**
     * The 26 letters plus "*", which is the bucket for any name whose first character does not
     * convert to a letter A to Z; isInGroup and isEnabled both test names against this array.
     */
    private String [] groupArr =  new String [] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","*"};

    /**
     * listData is mutated and kept rather than copied, so the caller's list ends up with the
     * heading and header maps added. Every person map needs a non-empty "name" and a Boolean
     * "isgroup" entry, because the code below takes the first character of one and unboxes the
     * other.
     */
    public personListCannotSelectAdapter(Context context,List<Map<String,Object>> listData,List<Map<String,Object>> gwlistData,List<Map<String,Object>> bmlistData,MiUserProvider miUserProvider){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.gwlistData = gwlistData;
        this.bmlistData = bmlistData;
        this.miUserProvider = miUserProvider;
        String directory = "";
        List<Map<String,Object>> temp_group = new ArrayList<Map<String,Object>>();
        for (Map<String,Object>temp:listData){
            // Only the first character of the name is converted; a name starting with a Latin "b"
            // gives "B", while one whose head character converts to something outside groupArr
            // falls to "*" below.
            directory = PingYing.getPinYinHeadChar(temp.get("name").toString().substring(0,1)).toUpperCase();
            if(!this.isInGroup(directory)){
                directory="*";
            }
            temp.put("pym",directory);
            boolean inGroup = false;
            // A linear scan of the headings made so far keeps one heading per letter, so ten
            // people under "B" still yield a single "B" map.
            for(Map<String,Object> group:temp_group){
                if(group.get("name").toString().equals(directory)){
                    inGroup=true;
                    break;
                }
            }
            if(!inGroup){
                // After the "*" fallback above the letter is always in groupArr, so every letter
                // met gets a heading.
                if(this.isInGroup(directory)){
                    Map<String,Object> map = new HashMap<String,Object>();
                    map.put("name",directory);
                    map.put("pym",directory);
                    map.put("selected",false);
                    map.put("isgroup",true);
                    temp_group.add(map);
                }
            }
        }

        // Headings carry their own letter as "pym" and isgroup true, so after sorting with
        // PersonMapPymComparator they sit among the people with the same "pym"; whether a heading
        // comes before its people is decided by that comparator.
        listData.addAll(temp_group);

        Collections.sort(listData,new PersonMapPymComparator());

        // Cleared first so that every map, headings included, has the key that getView unboxes.
        for(int i=0;i<listData.size();i++){
            listData.get(i).put("isGroupLast",false);
        }
        // A row is last in its section when the next row is a heading; for A-heading, Amy, Andy,
        // B-heading, Bob, this marks Andy, and the final-row step below marks Bob.
        for(int i=1;i<listData.size();i++){
            if((Boolean)listData.get(i).get("isgroup")){
                listData.get(i-1).put("isGroupLast",true);
            }
        }
        if(listData.size()>0){
            listData.get(listData.size()-1).put("isGroupLast",true);
        }


        //把第一个加进去
        Map<String,Object> first = new HashMap<String,Object>();
        // The header entry is added after sorting and marking, so it stays at position 0 where
        // getView draws the button row; its empty name is not in groupArr, so isEnabled leaves it
        // enabled.
        first.put("name","");
        first.put("pym","");
        first.put("selected",false);
        first.put("isgroup",true);
        first.put("isGroupLast",false);
        listData.add(0,first);
    }

    /**
     * Exact, case-sensitive match against the 27 entries of groupArr.
     */
    private boolean isInGroup(String name){
        boolean isin = false;
        for(String temp:groupArr){
            if(temp.equals(name)){
                isin = true;
                break;
            }
        }
        return isin;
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
    public boolean isEnabled(int position) {
        // Rows are disabled when their name equals a groupArr entry, which covers the letter
        // headings; a person whose whole name is one such letter is disabled as well.
        if(isInGroup(listData.get(position).get("name").toString())){
            return false;
        }else{
            return super.isEnabled(position);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Position 0 inflates a fresh header view on every call instead of reusing view; its
        // HeadHolder tag then makes the recycle checks below reject it for the other rows.
        if(i==0){
            view =  mInflater.inflate(R.layout.person_list_item_header_have_qun,null);
            LinearLayout gw_selecttion = (LinearLayout)view.findViewById(R.id.gw_selecttion);
            gw_selecttion.setOnClickListener(
                    new View.OnClickListener() {
                        //监听函数，完成具体业务处理
                        public void onClick(View v) {

                            // Every "selected" flag in gwlistData is reset before the list is
                            // shared under "datasource", so the selection screen opens with
                            // nothing ticked; context must be a MainActivity, which receives the
                            // result for request code 1.
                            Intent intent = new Intent(context, PersonSelectByGwActivity.class);
                            YxApp app = (YxApp) v.getContext().getApplicationContext();
                            for(Map<String,Object>temp:gwlistData){
                                temp.put("selected",false);
                            }
                            app.addShare("datasource",gwlistData);
                            ((MainActivity)context).startActivityForResult(intent, 1);
                        }
                    }
            );

            LinearLayout bm_selecttion = (LinearLayout)view.findViewById(R.id.bm_selecttion);
            bm_selecttion.setOnClickListener(
                    new View.OnClickListener() {
                        //监听函数，完成具体业务处理
                        public void onClick(View v) {

                            // Same handoff as gw_selecttion but with bmlistData and request code
                            // 2, so MainActivity can tell the two results apart.
                            Intent intent = new Intent(v.getContext(), PersonSelectByBmActivity.class);
                            YxApp app = (YxApp) v.getContext().getApplicationContext();
                            for(Map<String,Object>temp:bmlistData){
                                temp.put("selected",false);
                            }
                            app.addShare("datasource",bmlistData);
                            ((MainActivity)context).startActivityForResult(intent, 2);
                        }
                    }
            );

            LinearLayout qun_selecttion = (LinearLayout) view.findViewById(R.id.qun_selecttion);
            qun_selecttion.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Shares the MiUserProvider under "userList" for MiGroupActivity and
                            // starts it without expecting a result.
                            YxApp app = (YxApp) context.getApplicationContext();
                            app.addShare("userList",miUserProvider);

                            Intent intent = new Intent(v.getContext(), MiGroupActivity.class);

                            ((MainActivity)context).startActivity(intent);
                        }
                    }
            );
            view.setTag(new HeadHolder());
        }else{
            boolean can_create_view = false;
            // A recycled view is reused only when its tag matches the row kind, since heading rows
            // and person rows come from different layouts.
            if((Boolean)listData.get(i).get("isgroup")) {
                if (view == null) {
                    can_create_view = true;
                } else {
                    if (!(view.getTag() instanceof  groupViewHolder)) {
                        can_create_view = true;
                    }
                }
                if (can_create_view) {
                    view = mInflater.inflate(R.layout.person_group_list_item, null);
                    groupViewHolder viewHolder = new groupViewHolder();
                    viewHolder.group_name = (TextView) view.findViewById(R.id.group_name);
                    viewHolder.group_name.setText((String) listData.get(i).get("name"));
                    view.setTag(viewHolder);
                } else {
                    groupViewHolder viewHolder = (groupViewHolder) view.getTag();
                    viewHolder.group_name.setText((String) listData.get(i).get("name"));
                }
            }else {
                if (view == null) {
                    can_create_view = true;
                } else {
                    if (!(view.getTag() instanceof PersonViewHolder)) {
                        can_create_view = true;
                    }
                }
                if (can_create_view) {
                    PersonViewHolder viewHolder = new PersonViewHolder();
                    view = mInflater.inflate(R.layout.person_list_cannot_select_item, null);

                    viewHolder.person_photo = (SimpleDraweeView) view.findViewById(R.id.person_photo);
                    // "userpic", "usertype" and "name" are converted with toString, so each person
                    // map must hold non-null values for them.
                    String photo_uri = listData.get(i).get("userpic").toString();
                    DisplayUtil.displayHeadPhoto(view.getContext(),viewHolder.person_photo,listData.get(i).get("name").toString(),photo_uri, listData.get(i).get("usertype").toString());
                    viewHolder.person_name = (TextView) view.findViewById(R.id.person_name);
                    viewHolder.person_name.setText((String) listData.get(i).get("name"));

                    viewHolder.person_gw = (TextView) view.findViewById(R.id.person_gw);
                    // Shows "ssgsname | gw"; a missing entry prints as "null" through string
                    // concatenation.
                    viewHolder.person_gw.setText((String) listData.get(i).get("ssgsname") + " | " + (String) listData.get(i).get("gw"));


                    viewHolder.person_infor_area = (LinearLayout)view.findViewById(R.id.person_infor_area);
                    // The last person of each section gets a plain white background instead of the
                    // bottom-border drawable, so no divider line sits just above the next letter
                    // bar or at the end of the list.
                    if(!(Boolean)listData.get(i).get("isGroupLast"))
                    {
                        viewHolder.person_infor_area.setBackgroundResource(R.drawable.bottombordershape);
                    }else{

                        viewHolder.person_infor_area.setBackgroundResource(R.color.white);
                    }



                    view.setTag(viewHolder);
                } else {
                    // The reuse branch rebinds every field the create branch sets, background
                    // included, because a recycled row may have been the last of a section before.
                    PersonViewHolder viewHolder = (PersonViewHolder) view.getTag();
                    String photo_uri = listData.get(i).get("userpic").toString();
                    DisplayUtil.displayHeadPhoto(view.getContext(),viewHolder.person_photo,listData.get(i).get("name").toString(),photo_uri, listData.get(i).get("usertype").toString());
                    viewHolder.person_name.setText((String) listData.get(i).get("name"));

                    viewHolder.person_gw.setText((String) listData.get(i).get("ssgsname") + " | " + (String) listData.get(i).get("gw"));

                    if(!(Boolean)listData.get(i).get("isGroupLast"))
                    {
                        viewHolder.person_infor_area.setBackgroundResource(R.drawable.bottombordershape);
                    }else{

                        viewHolder.person_infor_area.setBackgroundResource(R.color.white);
                    }
                }
            }
        }

        return view;
    }

    private static class PersonViewHolder{
        LinearLayout person_infor_area;
        SimpleDraweeView person_photo;
        TextView person_name;
        TextView person_gw;

    }

    private static class HeadHolder{

    }

    private static class groupViewHolder{
        TextView group_name;
    }
}

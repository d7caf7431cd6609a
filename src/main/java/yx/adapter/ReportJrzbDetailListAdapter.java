/*
 * Renders the nested rows that ReportJrzbListAdapter builds from a detail reply, each holding
 * ywydm, ywyname, userpic, sl, je and lr. The constructor seeds "isopen" and sorts the list in
 * place with BigDecimalMapComparator on "lr" in "desc" mode. getView draws a head photo that opens
 * the person's detail when tapped, then the name, the formatted sl and je, and lr unless cbjm
 * masks it.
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
import yx.util.JsonUtil;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class ReportJrzbDetailListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    /**
     * When this is true, every row's lr shows "***" instead of the amount; it is set once per
     * adapter from the parent's flag.
     */
    private boolean cbjm=false;
    public ReportJrzbDetailListAdapter(Context context, List<Map<String, Object>> list, boolean cbjm)
    {
        this.mInflater = LayoutInflater.from(context);
        this.listData=list;
        this.cbjm=cbjm;
        JsonUtil.addProperty(this.listData,"isopen",false);
        Collections.sort(this.listData, new BigDecimalMapComparator("lr","desc"));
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

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.report_jrzb_detail_list_item, null);
        }

        SimpleDraweeView person_photo=(SimpleDraweeView)ViewHolder.get(convertView, R.id.person_photo);
        // userpic, ywyname and ywydm all go through toString, so each must be non-null in every
        // row.
        String userpic=listData.get(position).get("userpic").toString();
        DisplayUtil.displayHeadPhoto(convertView.getContext(),person_photo,listData.get(position).get("ywyname").toString(),userpic,"1",0,32, YxGlobal.getGsdm());
        // Captured on each bind, and the photo's listener is replaced on each getView, so a tap
        // opens the user this view shows now.
        final String userid=listData.get(position).get("ywydm").toString();
        person_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobFunction.openUserDetail(v.getContext(),userid, "1");
            }
        });

        TextView ywyname=(TextView) ViewHolder.get(convertView, R.id.ywyname);
        ywyname.setText(listData.get(position).get("ywyname").toString());

        TextView sl=(TextView) ViewHolder.get(convertView, R.id.sl);
        sl.setText(GlobFunction.formatSl(listData.get(position).get("sl")));

        TextView je=(TextView) ViewHolder.get(convertView, R.id.je);
        je.setText(GlobFunction.getMoneyFomat(listData.get(position).get("je")));

        TextView lr=(TextView) ViewHolder.get(convertView, R.id.lr);
        lr.setText(GlobFunction.getMoneyFomat(listData.get(position).get("lr")));
        // The money text is set first and then overwritten, so with cbjm true a recycled lr view
        // always ends masked, whatever it showed before.
        if(cbjm){
            lr.setText("***");
        }

        return convertView;
    }
}

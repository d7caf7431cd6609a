/*
 * Binds row maps to a list whose rows cannot be clicked, one report_jrfk_list_item per row,
 * showing gysmc, zhname and a money-formatted je. The constructor seeds "isopen" on the rows and
 * sorts the list once, so every later position counts in the sorted order. getView reuses a
 * recycled view when one is given, then rewrites all three texts and the stripe colour, so nothing
 * from the view's previous row stays on screen.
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
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ViewHolder;
import yx.x6manage.R;

public class ReportJrFkListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    private  String fsrqq="";
    private  String fsrqz="";
    public ReportJrFkListAdapter(Context context, List<Map<String, Object>> list,String fsrqq,String fsrqz)
    {
        this.mInflater = LayoutInflater.from(context);
        this.listData=list;
        this.fsrqq=fsrqq;
        this.fsrqz=fsrqz;
        JsonUtil.addProperty(this.listData,"isopen",false);
        // Sorts the caller's own list in place, since listData is the same reference, and
        // positions handed to getView refer to this order.
        Collections.sort(this.listData, new StringMapComparator("gysmc", "desc"));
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
        // Returning false for every position means no row can be selected or fire an item click.
        return false;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.report_jrfk_list_item, null);
        }
        TextView gysmc=(TextView) ViewHolder.get(convertView, R.id.gysmc);
        gysmc.setText(listData.get(position).get("gysmc").toString());

        TextView zhname=(TextView) ViewHolder.get(convertView, R.id.zhname);
        zhname.setText(listData.get(position).get("zhname").toString());

        TextView je=(TextView) ViewHolder.get(convertView, R.id.je);
        je.setText(GlobFunction.getMoneyFomat(listData.get(position).get("je")));

        // Stripes by parity: positions 0 and 2 get white, 1 and 3 get rowcolor. Both branches set
        // a colour because a recycled view keeps its old background.
        if(position % 2 == 0)
            convertView.setBackgroundResource(R.color.white);
        else
            convertView.setBackgroundResource(R.color.rowcolor);

        return convertView;
    }
}

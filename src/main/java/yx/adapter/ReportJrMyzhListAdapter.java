/*
 * Shows per-account rows, zhname plus money-formatted bqsr, bqzc and qmye, in a list whose rows
 * cannot be clicked, using report_myzh_list_item. Before any row is drawn, the constructor sorts
 * the caller's list in place with BigDecimalMapComparator on "qmye" in "desc" mode, so positions
 * in getView index that order. Each getView call reuses the given view if there is one and
 * rewrites all four texts and the stripe colour.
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

import yx.comparator.BigDecimalMapComparator;
import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.x6manage.R;

public class ReportJrMyzhListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    public ReportJrMyzhListAdapter(Context context, List<Map<String, Object>> list)
    {
        this.mInflater = LayoutInflater.from(context);
        this.listData=list;
        Collections.sort(this.listData,new BigDecimalMapComparator("qmye","desc"));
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
            convertView = mInflater.inflate(R.layout.report_myzh_list_item, null);
        }
        TextView zhname=(TextView) ViewHolder.get(convertView, R.id.zhname);
        // "zhname" is turned into text with toString, so every row must hold a non-null value
        // there; the three amounts go through GlobFunction.getMoneyFomat instead.
        zhname.setText(listData.get(position).get("zhname").toString());

        TextView bqsr=(TextView) ViewHolder.get(convertView, R.id.bqsr);
        bqsr.setText(GlobFunction.getMoneyFomat(listData.get(position).get("bqsr")));

        TextView bqzc=(TextView) ViewHolder.get(convertView, R.id.bqzc);
        bqzc.setText(GlobFunction.getMoneyFomat(listData.get(position).get("bqzc")));

        TextView qmye=(TextView) ViewHolder.get(convertView, R.id.qmye);
        qmye.setText(GlobFunction.getMoneyFomat(listData.get(position).get("qmye")));

        // Both branches run so that a recycled view never keeps the stripe of its last row: even
        // positions are white, odd ones rowcolor.
        if(position % 2 == 0)
            convertView.setBackgroundResource(R.color.white);
        else
            convertView.setBackgroundResource(R.color.rowcolor);

        return convertView;
    }
}

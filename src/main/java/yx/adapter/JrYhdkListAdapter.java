/*
 * Shows report rows, each with a header block and a nested ListView of detail lines taken from the
 * row's "rows" list. The constructor sorts the caller's list in place with a StringMapComparator
 * on djh in "desc" mode, so positions and getItem follow that order. Every row is disabled, so
 * taps on rows do nothing.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import yx.comparator.StringMapComparator;
import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.x6manage.R;

public class JrYhdkListAdapter extends BaseAdapter {

    private List<Map<String, Object>> listData;
    private LayoutInflater mInflater;

    public JrYhdkListAdapter(Context context, List<Map<String, Object>> listData) {
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
        Collections.sort(this.listData, new StringMapComparator("djh", "desc"));
    }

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
        return false;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        // Only a null view is inflated; a recycled view is rebound, and ViewHolder.get looks up
        // its children by id.
        if (view == null)
            view = mInflater.inflate(R.layout.report_jryhdk_list_item, null);
        //访问控件
        TextView djh = (TextView) ViewHolder.get(view, R.id.djh);
        djh.setText(listData.get(i).get("djh").toString());

        TextView fsrq = (TextView) ViewHolder.get(view, R.id.fsrq);
        fsrq.setText(listData.get(i).get("fsrq").toString());

        TextView ssgsname = (TextView) ViewHolder.get(view, R.id.ssgsname);
        ssgsname.setText(listData.get(i).get("ssgsname").toString());

        TextView zdrmc = (TextView) ViewHolder.get(view, R.id.zdrmc);
        zdrmc.setText(listData.get(i).get("zdrmc").toString());

        TextView sumje = (TextView) ViewHolder.get(view, R.id.sumje);
        // sumje is passed to getMoneyFomat as the raw object, unlike the text fields, which go
        // through toString.
        sumje.setText(GlobFunction.getMoneyFomat(listData.get(i).get("sumje")));

        ListView detail_list = (ListView) ViewHolder.get(view, R.id.detail_list);
        List<Map<String, Object>> yhzhDataList = (List<Map<String, Object>>) listData.get(i).get("rows");
        // A fresh detail adapter is built on every bind, so a recycled row always shows the detail
        // lines of position i and never those of the row it last held.
        CwYhdkDetailListAdapter adapter = new CwYhdkDetailListAdapter(view.getContext(), yhzhDataList);
        detail_list.setAdapter(adapter);

        // This must follow setAdapter so that the height is taken from the new detail rows.
        GlobFunction.setListViewHeightBasedOnChildren(detail_list);    //设置ListView高度

        return view;
    }

}

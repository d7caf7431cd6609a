/*
 * Renders the stock-age warning detail, one row per serial number with its product, warehouse and
 * overdue days. It holds the caller's list itself, so rows added there appear once the adapter is
 * notified. Rows are not selectable and alternate between white and rowcolor backgrounds.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 库龄预警明细：逐个串号显示商品、仓库和逾期天数
 */
public class ReportKlyqDetailListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;

    /**
     * 直接使用分页列表的数据（PageListView 原地修改后只通知刷新），不排序，保持服务器的顺序
     */
    public ReportKlyqDetailListAdapter(Context context, List<Map<String, Object>> listData) {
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

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.report_klyq_detail_list_item, null);
        }

        // 串号
        TextView ch = ViewHolder.get(view, R.id.ch);
        // Each row needs non-null "ch", "qspmc" and "ckmc" values, because toString is called on
        // each of them.
        ch.setText(listData.get(i).get("ch").toString());

        // 商品名称
        TextView qspmc = ViewHolder.get(view, R.id.qspmc);
        qspmc.setText(listData.get(i).get("qspmc").toString());

        // 仓库
        TextView ckmc = ViewHolder.get(view, R.id.ckmc);
        ckmc.setText(listData.get(i).get("ckmc").toString());

        // 逾期天数
        TextView yq = ViewHolder.get(view, R.id.yq);
        // Overdue days go through GlobFunction.formatJe, the amount formatter, before "天" is
        // appended.
        yq.setText(GlobFunction.formatJe(listData.get(i).get("yq")) + "天");

        // The colour is set on both branches so a recycled row loses the colour of its previous
        // position.
        if (i % 2 == 0) {
            view.setBackgroundResource(R.color.white); // 偶数行背景色
        } else {
            view.setBackgroundResource(R.color.rowcolor); // 奇数行背景色
        }

        return view;
    }
}

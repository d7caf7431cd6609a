/*
 * Supplies drop-down suggestions for a search box. The constructor copies the caller's rows into
 * listData, which the filter always searches. shown starts as that same list and is replaced by
 * each filter run, so getCount, getItem and getView read the latest filtered rows.
 * performFiltering runs on Filter's worker thread, and publishResults swaps shown in on the UI
 * thread and refreshes the list.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索框的下拉提示：行的 "name" 包含输入的文字即显示
 */
public class AutoSearchListAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    private List<Map<String, Object>> shown;

    public AutoSearchListAdapter(Context context, List<Map<String, Object>> listData) {
        this.mInflater = LayoutInflater.from(context);
        // Because of the copy, later changes to the caller's list are not seen by the filter.
        this.listData = new ArrayList<Map<String, Object>>(listData);
        this.shown = this.listData;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(shown.get(position).get("name").toString());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // A null constraint becomes an empty string, which every name contains, so
                // clearing the box brings back all rows. The typed text is lowercased before the
                // contains test, while the row's name is used as stored.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                for (Map<String, Object> row : listData) {
                    if (row.get("name").toString().contains(text)) {
                        list.add(row);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<Map<String, Object>>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the search box when a suggestion is chosen is the row's name,
                // not the map's toString.
                return ((Map<?, ?>) resultValue).get("name").toString();
            }
        };
    }
}

/*
 * Reuses the department screen's shared-list loading, tap toggling and OK handling, and replaces
 * only the title and the row adapter. Its adapter shows one plain row per map, with the "name"
 * text and a check box bound to "selected", and adds no rows of its own.
 */
package yx.x6manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import yx.util.ViewHolder;

/**
 * 按岗位筛选人员：同按部门，行是岗位名称
 */
public class PersonSelectByGwActivity extends PersonSelectByBmActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which injects the views and sets the department title, so
        // this text replaces that title.
        select_title.setText("按岗位选择");
    }

    @Override
    protected BaseAdapter createAdapter(final List<Map<String, Object>> rows) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int i) {
                return rows.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Ids and positions equal the list indexes, so the base class's item click gets
                // the same map that getItem returns.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Inflates only when no recycled view is passed, and both fields are rebound on
                // every call, so a recycled view never keeps another row's name or check state.
                if (view == null)
                    view = LayoutInflater.from(PersonSelectByGwActivity.this).inflate(R.layout.zzjg_list_item, null);
                ((TextView) ViewHolder.get(view, R.id.department_name)).setText(rows.get(i).get("name").toString());
                ((CheckBox) ViewHolder.get(view, R.id.selected)).setChecked(Boolean.TRUE.equals(rows.get(i).get("selected")));
                return view;
            }
        };
    }
}

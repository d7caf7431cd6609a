/*
 * Shows the department rows that the caller stored under the application's shared "datasource" key
 * and flips a row's "selected" flag on each tap. The OK button ends the screen with RESULT_OK. The
 * flags are written straight into the shared row maps, so the caller reads the choice from those
 * maps rather than from a result intent. createAdapter is the one hook a subclass changes to get a
 * different row layout.
 */
package yx.x6manage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.adapter.bmListAdapter;
import yx.control.YxApp;

/**
 * 按部门筛选人员：共享 "datasource" 是调用者的部门列表，点一行切换它的 selected，确定后返回 RESULT_OK
 */
public class PersonSelectByBmActivity extends AppCompatActivity {
    @ViewInject(R.id.select_title)
    protected TextView select_title;
    @ViewInject(R.id.select_list)
    protected ListView select_list;

    protected List<Map<String, Object>> datasource;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_select);
        ViewUtils.inject(this);
        // The caller must store this list before starting the screen, because the adapter copy
        // below is built from it.
        datasource = (List<Map<String, Object>>) ((YxApp) getApplication()).getShare("datasource");
        select_title.setText("按部门选择");
        // bmListAdapter 把分组标题行加进给它的列表，所以给它一个副本，行本身还是共享的
        select_list.setAdapter(createAdapter(new ArrayList<Map<String, Object>>(datasource)));
    }

    protected BaseAdapter createAdapter(List<Map<String, Object>> rows) {
        return new bmListAdapter(this, rows);
    }

    @OnItemClick(R.id.select_list)
    public void select_list_on_item_click(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
        // A missing or non-Boolean value counts as false, so the first tap sets true: null becomes
        // true, and true becomes false.
        row.put("selected", !Boolean.TRUE.equals(row.get("selected")));
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }

    @OnClick(R.id.btn_ok)
    public void btn_ok_on_click(View view) {
        // No data intent is attached, because the caller reads the choice from the shared rows.
        setResult(RESULT_OK);
        finish();
    }
}

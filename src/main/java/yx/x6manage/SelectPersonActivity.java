/*
 * Builds a person list from three lists handed to MainActivity.loadContacts, and sets the list's
 * adapter only when the load's callback runs. Each adapter shows MainActivity.filterPersons of
 * those lists. A fresh adapter is built whenever a filter screen returns with RESULT_OK. Taps flip
 * "selected" on person rows, and OK turns every selected person into a chat account id and a
 * display name.
 */
package yx.x6manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import yx.adapter.personListAdapter;
import yx.util.GlobFunction;
import yx.util.YxGlobal;

/**
 * 多选人员：通讯录按岗位（结果 1）、部门（结果 2）筛选，点人员行勾选；
 * 确定返回选中人员的聊天账号 "userIds" 和名称 "names"
 */
public class SelectPersonActivity extends AppCompatActivity {
    @ViewInject(R.id.person_list)
    private ListView person_list;

    /**
     * This is the full person list. OK scans this list, not the filtered rows, so a person
     * selected before a filter hid them is still returned.
     */
    private List<Map<String, Object>> persons = new ArrayList<>();
    private List<Map<String, Object>> gwList = new ArrayList<>();
    private List<Map<String, Object>> bmList = new ArrayList<>();

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_person);
        ViewUtils.inject(this);
        MainActivity.loadContacts(this, persons, gwList, bmList, new Runnable() {
            @Override
            public void run() {
                showPersons();
            }
        });
    }

    private void showPersons() {
        // A new adapter is built on each call, so the filtered rows are recomputed from the
        // current gwList and bmList.
        person_list.setAdapter(new personListAdapter(this, MainActivity.filterPersons(persons, gwList, bmList), gwList, bmList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled filter screen, keep the current adapter.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK)
            showPersons();
    }

    @OnItemClick(R.id.person_list)
    public void person_list_on_item_click(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
        // Group header rows are not people and cannot be selected.
        if (Boolean.TRUE.equals(row.get("isgroup")))
            return;
        row.put("selected", !Boolean.TRUE.equals(row.get("selected")));
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }

    @OnClick(R.id.btn_ok)
    public void btn_ok_on_click(View view) {
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Map<String, Object> person : persons)
            if (Boolean.TRUE.equals(person.get("selected"))) {
                // The account id joins the company code, usertype and phone as strings. For
                // example, "c1", 2 and "13800000000" give "c1213800000000", and a null field joins
                // as "null".
                userIds.add(YxGlobal.getGsdm() + person.get("usertype") + person.get("phone"));
                // names stays index-aligned with userIds, so the caller can pair them by position.
                names.add(person.get("name").toString());
            }
        // With nothing chosen, a 2-second message shows and the screen stays open.
        if (userIds.isEmpty()) {
            GlobFunction.autoShow(this, "请选择人员", 2000);
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("userIds", userIds).putStringArrayListExtra("names", names));
        finish();
    }
}

/*
 * Collects serial numbers typed by a keyboard-style scanner. Serials already in the shared
 * "have_scan_list" are loaded first. Each Enter in ch_input adds the trimmed text through addCh,
 * which skips blanks and repeats. btn_ok stores the whole list as "scan_list" before running the
 * shared "scan_callback". All input and output pass through YxApp's share map.
 */
package yx.control;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.util.YxGlobal;
import yx.x6manage.R;

/**
 * 扫串号：扫描枪（键盘方式）把串号逐个输入到输入框并以回车结束，每个串号加入列表（去重）。
 * 完成时把全部串号（含进入前已扫的 have_scan_list）放到 "scan_list"，再执行 "scan_callback"。
 */
public class ScanActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.ch_input)
    private EditText ch_input;
    @ViewInject(R.id.scan_rows)
    private ListView scan_rows;
    @ViewInject(R.id.btn_ok)
    private Button btn_ok;

    private List<Map<String, Object>> scanList = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;
    private ICallback scan_callback;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        this.finish();
    }

    @OnClick(R.id.btn_ok)
    public void btn_ok_on_click(View view) {
        // Stored before the callback runs so the callback can read the finished list. Leaving with
        // come_back skips both steps and leaves any earlier "scan_list" in place.
        YxGlobal.thisApp.addShare("scan_list", scanList);
        this.finish();
        scan_callback.callback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ViewUtils.inject(this);

        // Read once here; btn_ok calls it directly, so "scan_callback" must be shared before this
        // activity starts.
        scan_callback = (ICallback) YxGlobal.thisApp.getShare("scan_callback");
        List<Map<String, Object>> haveList = (List<Map<String, Object>>) YxGlobal.thisApp.getShare("have_scan_list");
        if (haveList != null) {
            for (Map<String, Object> map : haveList) {
                // Earlier rows also pass through addCh, so blank or repeated serials in that list
                // are dropped. This runs before the adapter exists, so no notify is needed.
                addCh(map.get("ch").toString());
            }
        }
        adapter = new SimpleAdapter(this, scanList, android.R.layout.simple_list_item_1,
                new String[]{"ch"}, new int[]{android.R.id.text1});
        scan_rows.setAdapter(adapter);

        // 扫描枪输入完一个串号后发送回车
        ch_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key produces a down event and an up event, and only the down
                // event adds the serial, so each scan is added once. Returning true consumes the
                // action in every case.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                addCh(ch_input.getText().toString());
                ch_input.setText("");
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    //添加串号，空的和已扫过的不再添加
    private void addCh(String ch) {
        ch = ch.trim();
        if (ch.equals("")) {
            return;
        }
        // A linear search for a repeat: scanning "A1" twice keeps one row.
        for (Map<String, Object> map : scanList) {
            if (map.get("ch").toString().equals(ch)) {
                return;
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ch", ch);
        scanList.add(map);
    }
}

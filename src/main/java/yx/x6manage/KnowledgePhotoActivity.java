/*
 * Fetches the same knowledge entries as the document screen, sorts them with ZdrqMapComparator,
 * and keeps only the rows whose shortname DisplayUtil.isPhoto accepts, shown in a grid. dataList
 * holds every photo row. pageList is the list instance the grid adapter reads, rewritten in place
 * by filterData. An auto-complete box offers lowercased short names: picking one narrows the grid
 * to exact matches, and emptying the box restores it. Suggestions and the adapter exist only after
 * a successful load.
 */
package yx.x6manage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.AutoSearchListAdapter;
import yx.adapter.KnowledgePhotoAdapter;
import yx.comparator.ZdrqMapComparator;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;

/**
 * 相关知识图片
 */
public class KnowledgePhotoActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back) // 标题栏返回button
    private ImageButton come_back;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        // Closes this screen and returns to the previous one.
        finish();
    }

    @ViewInject(R.id.cb_search)
    private AutoCompleteTextView cb_search;

    @ViewInject(R.id.photo_list)
    private GridView photo_list;
    /**
     * Stays null until the load succeeds; filterData checks it before redrawing.
     */
    private KnowledgePhotoAdapter adapter;
    private AutoSearchListAdapter searchAdapter;
    /**
     * Holds all photo rows in sorted order, the source each filter starts from.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * The grid adapter holds this exact instance, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private List<Map<String, Object>> pageList = new ArrayList<>();
    /**
     * Filled once per successful load with one name map per photo row.
     */
    private List<Map<String, Object>> autoList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_photo);
        ViewUtils.inject(this);
        // Attached before loading, so emptying the box always restores the full grid.
        cb_search.addTextChangedListener(AutoTextWatcher);
        this.loadData();
    }

    /**
     * Only the box becoming empty triggers a filter; narrowing happens when a suggestion is
     * picked.
     */
    private TextWatcher AutoTextWatcher=new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(s.length()==0){
                // Deleting the last character refills pageList with every photo row.
                filterData("");
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void loadData() {
        // No parameters are sent. The three handlers set below run when the request starts,
        // succeeds or fails.
        MyHttpCallBack callBack = new MyHttpCallBack();

        callBack.onStartFunction=new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(KnowledgePhotoActivity.this,"请稍候，系统处理中");
            }
        };

        callBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is hidden before parsing, so it closes on every success path,
                // including error bodies and bad JSON.
                GlobFunction.pgHide();
                JSONObject res = null;
                try {
                    res = new JSONObject(responseInfo.result.toString());
                    if (JsonUtil.isError(res)) {
                        // A body flagged as an error shows its message, and the grid stays
                        // unbound.
                        GlobFunction.autoShow(KnowledgePhotoActivity.this, JsonUtil.getMessage(res),2000L);
                    }else{
                        JSONArray dataObject = res.getJSONArray("rows");
                        List<Map<String, Object>> tempList = JsonUtil.jsonArrayToMapList(dataObject);
                        //排序
                        Collections.sort(tempList, new ZdrqMapComparator());

                        for (Map<String, Object> temp:tempList) {
                            String shortname=temp.get("shortname").toString();
                            // Unlike the document screen, every photo row goes into both lists,
                            // with no initial filename filter.
                            if(DisplayUtil.isPhoto(shortname)){
                                //加入所有列表
                                dataList.add(temp);
                                //加入当前列表
                                pageList.add(temp);
                            }
                        }

                        // The adapter is bound to pageList, so filterData only needs to notify it.
                        adapter = new KnowledgePhotoAdapter(KnowledgePhotoActivity.this, pageList);
                        photo_list.setAdapter(adapter);

                        // This runs after the loop so every photo row gets a suggestion.
                        createAutoData();
                    }
                } catch (JSONException e) {
                    // A JSON failure is logged and shown, and the grid stays empty.
                    Log.i("0","转化为json出错!");
                    GlobFunction.autoShow(KnowledgePhotoActivity.this, "转化为json出错!", 2000L);
                }
            }
        };

        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
                // The HTTP layer's message is shown unchanged, and the grid stays empty.
                GlobFunction.autoShow(KnowledgePhotoActivity.this, msg, 2000L);
            }
        };

        MyHttp.post("/msg/msgAction_getMyKnowledge.action",null,callBack);
    }

    private void createAutoData(){
        for (Map<String, Object> temp : dataList) {
            // Lowercased to match the comparison in filterData; duplicate short names yield
            // duplicate suggestions.
            String shortname =temp.get("shortname").toString().toLowerCase();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", shortname);
            autoList.add(map);
        }
        searchAdapter=new AutoSearchListAdapter(this, autoList);
        cb_search.setAdapter(searchAdapter);
        cb_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long arg3) {
                // The cast expects the adapter's items to be the name maps built above.
                Map<String, Object> map = (Map<String, Object>) av.getItemAtPosition(index);
                String kname = map.get("name").toString();
                // The box becomes non-empty, so the watcher does not undo the filter that follows.
                cb_search.setText(kname);
                // Picking "img.jpg" keeps rows whose shortname is "IMG.jpg" or "img.jpg";
                // "img2.jpg" does not match.
                filterData(kname);
            }
        });
    }

    /**
     * An empty name restores all photos. Otherwise it keeps exact, case-insensitive matches on
     * shortname. Before loadData has created the adapter (load running, failed or refused) there
     * is nothing to redraw.
     */
    private void filterData(String fileName){
        // Clearing first keeps each filter's result independent of the previous one.
        pageList.clear();
        if(fileName.equals("")){
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        }else{
            for (Map<String, Object> temp : dataList) {
                // The name passed in is not lowercased, so only lowercase names, such as those
                // from suggestions, can match.
                if(temp.get("shortname").toString().toLowerCase()
                        .equals(fileName)){
                    pageList.add(temp);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_knowledge, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

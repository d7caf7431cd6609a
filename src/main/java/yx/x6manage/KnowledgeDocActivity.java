/*
 * Fetches the user's knowledge entries from the server, sorts them with ZdrqMapComparator, keeps
 * only those whose shortname DisplayUtil.isPhoto rejects, and lists them. dataList holds all kept
 * rows. pageList is the single list instance shared with the adapter, and filterData rewrites it
 * in place. An auto-complete box offers the lowercased short names; picking one narrows the list,
 * and clearing the box restores it. An optional "filename" extra limits the first display to rows
 * with that filename. The adapter and the suggestions exist only after a successful load.
 */
package yx.x6manage;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ListView;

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
import yx.adapter.KnowledgeDocAdapter;
import yx.comparator.ZdrqMapComparator;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;

/**
 * 相关知识文档
 */
public class KnowledgeDocActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back) // 标题栏返回button
    private ImageButton come_back;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        // Closes this screen and returns to the previous one.
        finish();
    }

    @ViewInject(R.id.cb_search)
    private AutoCompleteTextView cb_search;

    @ViewInject(R.id.doc_list)
    private ListView doc_list;
    /**
     * Stays null until the load succeeds, which is why filterData checks it.
     */
    private KnowledgeDocAdapter adapter;
    private AutoSearchListAdapter searchAdapter;
    /**
     * Holds every non-photo row in sorted order; filterData always rebuilds pageList from it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * The adapter keeps this instance, so it must be changed in place and never reassigned, or the
     * list on screen would stop following it.
     */
    private List<Map<String, Object>> pageList = new ArrayList<>();
    private List<Map<String, Object>> autoList=new ArrayList<>();
    /**
     * When empty, the first load shows every row; otherwise only rows whose filename equals it are
     * shown.
     */
    private String openfilename="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_doc);
        ViewUtils.inject(this);
        Intent it=getIntent();
        openfilename= it.getStringExtra("filename");
        // The watcher is attached before loading, so clearing the box restores the full list even
        // before any filter is applied.
        cb_search.addTextChangedListener(AutoTextWatcher);
        this.loadData();
    }

    /**
     * Typing alone never filters the list; only picking a suggestion narrows it, and emptying the
     * box widens it again.
     */
    private TextWatcher AutoTextWatcher=new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // When the user deletes the last character, filterData("") refills pageList with all
            // of dataList.
            if(s.length()==0){
                filterData("");
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Adds one suggestion per dataList row, lowercased the same way filterData compares; two rows
     * with the same short name give two identical suggestions.
     */
    private void createAutoData(){
        for (Map<String, Object> temp : dataList) {
            String shortname =temp.get("shortname").toString().toLowerCase();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", shortname);
            autoList.add(map);
        }
        searchAdapter=new AutoSearchListAdapter(this, autoList);
        cb_search.setAdapter(searchAdapter);
        // Suggestions appear from the first typed character.
        cb_search.setThreshold(1);
        cb_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int index, long arg3) {
                // The cast expects the adapter's items to be the maps built above, each holding a
                // "name" key.
                Map<String, Object> map = (Map<String, Object>) av.getItemAtPosition(index);
                String kname = map.get("name").toString();
                // Because the text is non-empty, the watcher does not reset the list, and the
                // filter below stands.
                cb_search.setText(kname);
                // Rows named "Manual.pdf" and "manual.pdf" both lowercase to "manual.pdf", so
                // picking it shows both.
                filterData(kname);
            }
        });
    }

    /**
     * An empty name shows all of dataList. Otherwise it keeps rows whose lowercased shortname
     * equals the name exactly, not by substring. Until loadData has created the adapter (the
     * load is still running, failed or was refused) there is nothing to redraw.
     */
    private void filterData(String fileName){
        // Clearing first means results never pile up across successive filters.
        pageList.clear();
        if(fileName.equals("")){
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        }else{
            for (Map<String, Object> temp : dataList) {
                // Only the stored name is lowercased; names from suggestions are already
                // lowercase, so they match.
                if(temp.get("shortname").toString().toLowerCase()
                        .equals(fileName)){
                    pageList.add(temp);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void loadData() {
        // The request sends no parameters. The three handlers assigned below are hooks that MyHttp
        // calls: start, success and failure.
        MyHttpCallBack callBack = new MyHttpCallBack();

        callBack.onStartFunction=new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(KnowledgeDocActivity.this,"请稍候，系统处理中");
            }
        };

        callBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The progress dialog is hidden first so it closes on every success path,
                // including error bodies and bad JSON.
                GlobFunction.pgHide();
                JSONObject res = null;
                try {
                    res = new JSONObject(responseInfo.result.toString());
                    // The request itself succeeded, but the body reports an error; its message is
                    // shown and nothing is listed.
                    if (JsonUtil.isError(res)) {
                        GlobFunction.autoShow(KnowledgeDocActivity.this, JsonUtil.getMessage(res),2000L);
                    }else{
                        JSONArray dataObject = res.getJSONArray("rows");
                        List<Map<String, Object>> tempList=JsonUtil.jsonArrayToMapList(dataObject);
                        //排序
                        Collections.sort(tempList, new ZdrqMapComparator());

                        for (Map<String, Object> temp:tempList) {
                            String shortname=temp.get("shortname").toString();
                            String filename=temp.get("filename").toString();
                            // Photo rows are left out here; KnowledgePhotoActivity keeps exactly
                            // those rows from the same endpoint.
                            if(!DisplayUtil.isPhoto(shortname)){
                                //加入当前列表
                                if(openfilename.equals("")){
                                    pageList.add(temp);
                                }else{
                                    // With openfilename "a.doc", only that row is shown at first,
                                    // but dataList still gets every row, so clearing the search
                                    // shows them all.
                                    if(filename.equals(openfilename))
                                        pageList.add(temp);
                                }
                                //加入所有列表
                                dataList.add(temp);
                            }
                        }

                        // The adapter is bound to pageList itself, so later filterData calls only
                        // need to notify it.
                        adapter = new KnowledgeDocAdapter(KnowledgeDocActivity.this, pageList);
                        doc_list.setAdapter(adapter);

                        // This must run after the loop, because it builds suggestions from the
                        // filled dataList.
                        createAutoData();
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and shown; the progress dialog is already
                    // hidden and the list stays empty.
                    Log.i("0","转化为json出错!");
                    GlobFunction.autoShow(KnowledgeDocActivity.this, "转化为json出错!", 2000L);
                }
            }
        };

        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
                // The message from the HTTP layer is shown as it is.
                GlobFunction.autoShow(KnowledgeDocActivity.this, msg, 2000L);
            }
        };

        MyHttp.post("/msg/msgAction_getMyKnowledge.action",null,callBack);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_knowledge_doc, menu);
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

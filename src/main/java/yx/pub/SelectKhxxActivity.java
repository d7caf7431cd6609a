/*
 * Loads a list of records from the server, shows them in a list, and lets the user narrow the list
 * through an auto-complete search box. onCreate injects the views and reads the shared ICallback
 * from the application, then initData posts the request. Its success handler fills dataList and
 * pageList, builds lower-cased suggestions with createAutoData, and draws pageList with loadPage.
 * Picking a suggestion runs filterData, which rebuilds pageList from dataList and redraws;
 * clearing the box restores every row. The list adapter receives idoCallback, which runs the
 * shared callback and then closes the activity.
 */
package yx.pub;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import yx.adapter.SelectKhxxListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class SelectKhxxActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        this.finish();
    }

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    /**
     * Replaced on each createAutoData call, and built over autoList.
     */
    private AutoSearchListAdapter searchAdapter;

    @ViewInject(R.id.data_list)
    private ListView data_list;

    /**
     * Read from the application's shared store in onCreate; it stays null if nothing was stored
     * under "callback", so that entry must be set before this activity starts.
     */
    private ICallback doCallback=null;

    /**
     * Given to each list adapter built in loadPage; when invoked it runs the shared callback first
     * and then finishes this activity, so the caller's work happens before the screen closes.
     */
    private ICallback idoCallback= new ICallback() {
        @Override
        public void callback() {
            doCallback.callback();
            finish();
        }
    };

    private ListViewEmptyUtil emptyUtil=new ListViewEmptyUtil();

    /**
     * Every row from the last successful response; filterData only reads it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * The rows currently drawn; it holds the same map objects as dataList, not copies, so
     * filtering only changes which rows are shown.
     */
    private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
    /**
     * One map per dataList row holding only a lower-cased "name", which feeds the suggestion
     * adapter.
     */
    private List<Map<String, Object>> autoList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_khxx);

        // Injection has to run before any use of auto_search or data_list; those fields are null
        // until then.
        ViewUtils.inject(this);

        // The cast is unchecked at compile time: a stored value that is not an ICallback throws
        // ClassCastException here.
        doCallback= (ICallback)((YxApp)getApplication()).getShare("callback");
        // 初始化空数据界面
        emptyUtil.init(data_list, "空空如也");

        // Through this watcher, only an emptied box changes the list; narrowing happens when a
        // suggestion is chosen.
        auto_search.addTextChangedListener(AutoTextWatcher);

        // Left-aligns the text while the box has focus and centers it otherwise.
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //获得焦点后 hasFocus=true

                if(hasFocus==true){

                    auto_search.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

                }else{
                    auto_search.setGravity(Gravity.CENTER);

                }
            }
        });

        // Called last so the views, the callback and the empty-state helper are ready before any
        // response can arrive.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_khxx, menu);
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
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
	 * 初始化数据
	 * */
    private void initData( ) {
        // 清空集合
        dataList.clear();
        // Both lists are cleared before the request, so a reload does not append to earlier rows.
        pageList.clear();

        MyHttpCallBack callBack = new MyHttpCallBack();
        // Shows a progress message when the request starts; both the success and the failure
        // handlers call pgHide to dismiss it.
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(SelectKhxxActivity.this,"请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Hidden before parsing, so the progress message goes away whatever the response
                // contains.
                GlobFunction.pgHide();

                try{
                    // json转化为对象
                    JSONObject obj =new JSONObject(responseInfo.result.toString());
                    // A response flagged as an error shows its message for 2000 and leaves the
                    // lists empty, with no suggestions built.
                    if(JsonUtil.isError(obj)){
                        // 错误提示
                        GlobFunction.autoShow(SelectKhxxActivity.this,JsonUtil.getMessage(obj),2000);
                    }
                    else{
                        // 获取数据行
                        JSONArray arr = obj.getJSONArray("rows");

                        // Copies only id and name from each row. Example: rows
                        // [{id:1,name:"Abc"},{id:2,name:"Def"}] give two maps, each added to both
                        // dataList and pageList.
                        for(int i=0;i<arr.length();i++){
                            Map<String, Object> map = new HashMap<String, Object>();

                            // JSONObject.get throws JSONException when the key is absent; rows
                            // copied before that point stay in the lists, but suggestions and the
                            // list view are not rebuilt, because control jumps to the catch.
                            map.put("id", ((JSONObject)arr.get(i)).get("id"));
                            map.put("name", ((JSONObject)arr.get(i)).get("name"));
                            dataList.add(map);
                            pageList.add(map);
                        }

                        // Suggestions are built before the list is drawn; both read dataList,
                        // which is complete at this point.
                        createAutoData();
                        loadPage();
                    }

                }catch(JSONException e){
                    // json解析错误
                    Log.i("0","转化为json出错!");
                    // Reached when the body is not a JSON object, when "rows" is missing, or when
                    // a row lacks id or name.
                    GlobFunction.autoShow(SelectKhxxActivity.this,"转化为json出错!",2000);
                }

            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request closes the dialog and shows its message; the list stays empty.
                GlobFunction.pgHide();
                GlobFunction.autoShow(SelectKhxxActivity.this,msg,2000);
            }
        };

        // Posts with no parameters; the lists are filled only in onSuccessFunction.
        MyHttp.post("/jcxx/dmJgAction_getKhList.action",null,callBack);

    }

    private TextWatcher AutoTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Acts only when the text becomes empty, for example after deleting the last
            // character, and then restores every row. Non-empty changes, including the setText
            // from a picked suggestion, leave pageList as it is.
            if (s.length() == 0) {
                filterData("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /*
	 * 根据数据生成自动补全
	 *
	 * */
    private void createAutoData(){

        // Cleared first so a repeated call does not duplicate suggestions.
        autoList.clear();

        for(Map<String, Object> item:dataList){
            // Names are lower-cased here, and filterData lower-cases before comparing. So a picked
            // suggestion "abc" matches a row named "ABC".
            String name=item.get("name").toString().toLowerCase();

            Map<String,Object> autoMap=new HashMap<String, Object>();

            autoMap.put("name",name);

            autoList.add(autoMap);
        }

        // 创建自动补全数据
        searchAdapter = new AutoSearchListAdapter(this, autoList);

        // A fresh adapter is attached on each call, so suggestions track the rows just loaded.
        auto_search.setAdapter(searchAdapter);
        auto_search.setThreshold(1); // 输入1个字符之后就会提示,默认为2

        //把自动提示的内容填充到文本框中
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the name from the suggestion map at the clicked position; it is already
                // lower-case, so it is written back to the box in that form.
                @SuppressWarnings("unchecked")
                String selcode = ((Map<String,Object>) parent.getItemAtPosition(position)).get("name").toString();
                auto_search.setText(selcode);
                // Narrows the list to the rows with that name.
                filterData(selcode);
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard after a pick.
                imm.hideSoftInputFromWindow(
                        auto_search.getWindowToken(), 0);

            }
        });

    }

    /*
    * 过滤数据
    * */
    private void filterData(String filter){
        // pageList is rebuilt from dataList on every call, so earlier filters do not accumulate.
        pageList.clear();

        // 空查询
        if(filter.equals("")){
            for(Map<String,Object> temp :dataList){
                pageList.add(temp);
            }
        }
        // 带查找内容
        else{
            // Keeps rows whose lower-cased name equals the filter exactly; partial text matches
            // nothing. Example: with names "Abc", "abc" and "Abd", the filter "abc" keeps the
            // first two, because duplicate names are all kept.
            for(Map<String,Object> temp :dataList){
                // ps 此处可以实现模糊查询，只要data数据包含有查询字符就可以返回
                if(temp.get("name").toString().toLowerCase().equals(filter))
                    pageList.add(temp);
            }
        }

        // Redraws after either branch.
        loadPage();
    }

    
    private void loadPage(){
        // A new adapter is built over pageList on each call, carrying idoCallback for the rows.
        SelectKhxxListAdapter adapter= new SelectKhxxListAdapter(this,pageList,idoCallback);

        // After attaching, the empty-state helper gets the size of dataList, the full loaded set,
        // not of pageList, the filtered one.
        data_list.setAdapter(adapter);

        // 处理空数据
        emptyUtil.show(dataList.size());
    }
}

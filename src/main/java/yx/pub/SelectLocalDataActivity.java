/*
 * Shows a list handed over through the application's shared store, with a title and an
 * auto-complete search box to narrow it. onCreate reads the title, the ICallback and the row list
 * from YxApp, then copies the rows into pageList. It then builds lower-cased suggestions with
 * createAutoData and draws pageList with loadPage. Choosing a suggestion filters by exact name,
 * and clearing the box restores every row. Rows get idoCallback, which runs the shared callback
 * and then closes the screen.
 */
package yx.pub;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.adapter.AutoSearchListAdapter;
import yx.adapter.SelectLocalListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class SelectLocalDataActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        this.finish();
    }

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    private AutoSearchListAdapter searchAdapter;

    @ViewInject(R.id.data_list)
    private ListView data_list;

    private ICallback doCallback=null;

    /**
     * Passed to each SelectLocalListAdapter; it runs the caller's callback before finish(), and
     * needs a non-null "callback" entry in the shared store.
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
     * Replaced in onCreate by the list stored under "datalist", so the initial empty list is
     * discarded and this activity works on the caller's own list object.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Shares map objects with dataList; filterData rebuilds it.
     */
    private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> autoList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_local_data);
        // Must run before title, auto_search or data_list are touched.
        ViewUtils.inject(this);

        // Requires a non-null "title" entry, because toString is called on it directly.
        title.setText(((YxApp)getApplication()).getShare("title").toString());

        doCallback= (ICallback)((YxApp)getApplication()).getShare("callback");

        // Unchecked cast: every element must be a map with a "name" key, because createAutoData
        // and filterData call toString on that value.
        dataList=(List<Map<String, Object>>)((YxApp)getApplication()).getShare("datalist");

        // Starts with every row visible; the maps are shared, not copied.
        for(Map<String, Object> temp:dataList){
            pageList.add(temp);
        }

        // 初始化空数据界面
        emptyUtil.init(data_list, "空空如也");

        // Through this watcher, only clearing the box resets the list.
        auto_search.addTextChangedListener(AutoTextWatcher);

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

        // The data is already present here, so suggestions and the list are built straight away;
        // createAutoData must come after dataList is assigned.
        createAutoData();

        loadPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_local_data, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private TextWatcher AutoTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs only when the text becomes empty, and then restores all rows; the non-empty
            // setText from a picked suggestion does nothing here.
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

        // Cleared so repeated calls do not duplicate entries.
        autoList.clear();

        for(Map<String, Object> item:dataList){
            // Lower-cased to match the comparison in filterData; for example, "XYZ" becomes "xyz".
            String name=item.get("name").toString().toLowerCase();

            Map<String,Object> autoMap=new HashMap<String, Object>();

            autoMap.put("name",name);

            autoList.add(autoMap);
        }

        // 创建自动补全数据
        searchAdapter = new AutoSearchListAdapter(this, autoList);

        auto_search.setAdapter(searchAdapter);
        auto_search.setThreshold(1); // 输入1个字符之后就会提示,默认为2

        //把自动提示的内容填充到文本框中
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The picked suggestion's name is already lower-case; it fills the box and drives
                // the filter.
                @SuppressWarnings("unchecked")
                String selcode = ((Map<String,Object>) parent.getItemAtPosition(position)).get("name").toString();
                auto_search.setText(selcode);
                filterData(selcode);
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard after a pick.
                imm.hideSoftInputFromWindow(
                        auto_search.getWindowToken(), 0);

            }
        });

    }

    /*
    * 过滤数据
    * */
    private void filterData(String filter){
        // Rebuilt from dataList every time, so filters do not stack.
        pageList.clear();

        // 空查询
        if(filter.equals("")){
            for(Map<String,Object> temp :dataList){
                pageList.add(temp);
            }
        }
        // 带查找内容
        else{
            // Exact match on the lower-cased name: every row sharing that name is kept, and
            // partial text keeps none.
            for(Map<String,Object> temp :dataList){
                // ps 此处可以实现模糊查询，只要data数据包含有查询字符就可以返回
                if(temp.get("name").toString().toLowerCase().equals(filter))
                    pageList.add(temp);
            }
        }

        loadPage();
    }

    private void loadPage(){
        // A new adapter over pageList is built per call, and it holds idoCallback.
        SelectLocalListAdapter adapter= new SelectLocalListAdapter(this,pageList,idoCallback);

        // The empty-state helper then gets the full dataList size, not the filtered count.
        data_list.setAdapter(adapter);

        // 处理空数据
        emptyUtil.show(dataList.size());
    }

}

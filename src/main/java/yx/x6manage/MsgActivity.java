/*
 * Shows a paged list of messages filtered by the launching intent's "searchType" extra. onCreate
 * sets the title from that value, hands PageListView the page size, the pageLoad callback and the
 * createAdapter factory, then asks for page 1. For each page, pageLoad posts a request and passes
 * the parsed rows back through ISetPageInfor. Tapping a row places its data and its
 * msg_btn_pingrun view in YxApp's shared store and opens MsgDetailActivity. showFloatWindow stores
 * a message id and opens a popup whose delete button runs delMsg; on success, delMsg resets the
 * list and reloads page 1.
 */
package yx.x6manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.ListPage.ICreateAdapter;
import yx.ListPage.IPageLoad;
import yx.ListPage.ISetPageInfor;
import yx.ListPage.PageListView;
import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.MsgMainListAdapter;
import yx.control.IshowFloatWindow;
import yx.control.MsgPopWindow;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;

public class MsgActivity extends AppCompatActivity implements IshowFloatWindow {
    @ViewInject(R.id.come_back)
    private ImageButton come_back;


    @ViewInject(R.id.msg_head_list)
    private PageListView msg_head_list;



    @ViewInject(R.id.msg_title)
    private TextView msg_title;


    /**
     * Written by showFloatWindow and read by delMsg, so it holds the id of the most recent popup.
     */
    private Long curMsgid;

    /**
     * It is read in three places: it goes out with every page request, it picks the adapter flag,
     * and it sets the title.
     */
    private String searchType;

    /**
     * This one value is sent as the rows parameter and also passed to msg_head_list.property, so
     * the server page size and the list's page size agree.
     */
    private int pagesize=10;

    /**
     * A new window is created on each showFloatWindow call, and itemsOnClick dismisses whichever
     * one is current.
     */
    MsgPopWindow menuWindow;


    /**
     * PageListView supplies the page number. With pagesize 10, page 2 posts rows=10 and page=2,
     * sorted by zdrq in descending order, together with the current searchType.
     */
    private IPageLoad pageLoad=new IPageLoad() {
        @Override
        public void load(final ISetPageInfor setPageCallback,int page) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("rows", String.valueOf(pagesize));
            params.addBodyParameter("page",String.valueOf(page) );
            params.addBodyParameter("sidx","zdrq");
            params.addBodyParameter("sord","desc");
            params.addBodyParameter("searchType",searchType);

            MyHttpCallBack callBack=new MyHttpCallBack();
            callBack.onStartFunction=new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(MsgActivity.this, "请稍候，系统处理中");
                }
            };

            callBack.onSuccessFunction=new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    GlobFunction.pgHide();
                    try
                    {
                        JSONObject data = new JSONObject(response.result.toString());
                        if (JsonUtil.isError(data))
                            GlobFunction.autoShow(MsgActivity.this,JsonUtil.getMessage(data),2000);
                        else
                        {
                            // The reply has to contain rows, page and pages. If any of them is
                            // missing, the JSONException is caught below and setPageInfor is never
                            // called for that page.
                            JSONArray list = data.getJSONArray("rows")  ;
                            int currentPage=data.getInt("page");
                            int totalpages=data.getInt("pages");
                            long length = list.length();

                            List<Map<String, Object>> appList = new ArrayList<>();

                            // A row that fails to convert is skipped after its stack trace is
                            // printed, so a page can return fewer rows than the rows parameter
                            // asked for.
                            for(int i = 0; i < length; i++){
                                try {
                                    JSONObject obj = (JSONObject)list.get(i);
                                    Map<String, Object> row = JsonUtil.jsonToMap(obj);
                                    appList.add(row);

                                } catch (JSONException e) {
                                    e.printStackTrace();  }

                            }
                            // The server's current page, the total page count and the converted
                            // rows go back to the list through the callback it passed in.
                            setPageCallback.setPageInfor(currentPage,totalpages,appList);

                        }
                    }
                    catch(JSONException e)
                    {
                        Log.i("0", "转化为json出错!");
                    }
                }
            };
            callBack.onFailureFunction=new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure the dialog is only hidden; no message appears and setPageInfor is
                    // not called.
                    GlobFunction.pgHide();
                }
            };

           MyHttp.post("/msg/msgAction_getAppMsg.action", params, callBack);
        }
    };

    private ICreateAdapter createAdapter=new ICreateAdapter() {
        @Override
        public BaseAdapter Create(List<Map<String, Object>> dataSource) {
            // Only searchType "3" builds the adapter with true; "1", "2" and any other value get
            // false.
            if(searchType.equals("3"))
                return (new MsgMainListAdapter(MsgActivity.this,dataSource,true));
            else
                return (new MsgMainListAdapter(MsgActivity.this,dataSource,false));
        }
    };

    @OnItemClick(R.id.msg_head_list)
    public void msg_head_list_on_item_click(AdapterView<?> parent, final View view, int position, long id) {
        // Taps are ignored while the list reports that it is loading or scrolling.
        if(msg_head_list.isdoing||msg_head_list.isScroll()) return;

        ListView lv=((ListView) parent);
        final Map<String, Object> selecedData =(Map<String,Object>)lv.getItemAtPosition(position);
        if (selecedData == null) return; // 表头行（加载提示、空列表提示）没有消息
        // The row's msg_btn_pingrun view is handed on along with its data.
        final TextView tv=(TextView)view.findViewById(R.id.msg_btn_pingrun);

        // The row map and the live TextView travel through YxApp's share store under "msgdata" and
        // "pingruntv" instead of as intent extras, because a View object cannot go into an intent.
        Intent mIntent=new Intent(MsgActivity.this,MsgDetailActivity.class);
        ((YxApp)getApplication()).addShare("msgdata", selecedData);
        ((YxApp) getApplication()).addShare("pingruntv", tv);
        startActivity(mIntent);
    }

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view){
        finish();
    }

    public void delMsg(){
        RequestParams params = new RequestParams();
        // The id comes from curMsgid, so this depends on showFloatWindow having run first.
        params.addBodyParameter("msgId", curMsgid.toString());

        MyHttpCallBack callBack=new MyHttpCallBack();
        callBack.onStartFunction=new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(MsgActivity.this, "请稍候，系统处理中");
            }
        };

        callBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                GlobFunction.pgHide();
                try
                {
                    JSONObject data = new JSONObject(response.result.toString());
                    if (JsonUtil.isError(data))
                        GlobFunction.autoShow(MsgActivity.this,JsonUtil.getMessage(data),2000);
                    else
                    {
                        // After a deletion, the list is reset and page 1 is reloaded, so paging
                        // starts over without the removed message.
                        msg_head_list.reset();
                        msg_head_list.load(1);
                    }
                }
                catch(JSONException e)
                {
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        callBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed delete only hides the dialog, and the list is left as it was.
                GlobFunction.pgHide();
            }
        };

        MyHttp.post("/msg/msgAction_delMsg.action", params, callBack);

    }


    @Override
    public void showFloatWindow(Long msgId) {
        // The id is stored before the popup opens, so the delete button acts on this message.
        this.curMsgid=msgId;
        menuWindow = new MsgPopWindow(MsgActivity.this, itemsOnClick);
        // The popup is anchored to the list, at the bottom and centered horizontally, with no
        // offset.
        menuWindow.showAtLocation(msg_head_list,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup closes for any button, but only btn_delete leads to an action.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_delete:
                    delMsg();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        ViewUtils.inject(this);

        // "1" and "2" each have their own title; any other value, including "3", gets the third
        // title.
        searchType=this.getIntent().getStringExtra("searchType");
        if (searchType.equals("1"))
            msg_title.setText("我的关注");
        else if (searchType.equals("2"))
            msg_title.setText("我的收藏");
        else
            msg_title.setText("我的动态");


        // The list must be configured before load(1), so the first request already uses pageLoad
        // and createAdapter.
        msg_head_list.property(pagesize,3,pageLoad,createAdapter);
        msg_head_list.load(1);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_dynamic, menu);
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
            // The action_settings item is consumed here without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

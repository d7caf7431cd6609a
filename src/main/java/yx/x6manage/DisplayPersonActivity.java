/*
 * Shows one person's profile as the header of a paged list of that person's messages, and lets the
 * user call, follow or start a chat. onCreate builds the header, wires its buttons and reads the
 * Person from the intent. It then hands pageLoad and createAdapter to the PageListView, loads page
 * 1, and calls displayData to fill the header and ask the server whether the person is already
 * followed. Every server call goes through MyHttp.post with a callback that shows a progress
 * dialog on start and hides it on success or failure. Data for the chat and detail screens is
 * passed through the application's share store rather than in the intent.
 */
package yx.x6manage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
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
import yx.control.YxApp;
import yx.mi.MsgMiSentActivity;
import yx.provider.MiUserProvider;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.Person;
import yx.util.YxGlobal;

public class DisplayPersonActivity extends AppCompatActivity {
    private SimpleDraweeView person_photo;
    private TextView person_name;
    private TextView person_ssgsname;
    private TextView person_phone;
    private TextView person_gw;
    private Button person_call_area;
    private Button person_gz_area;
    private Button person_sent_msg_area;
    /**
     * Read from the "person" extra in onCreate. It is used by every button action and by pageLoad,
     * so it must be set before the list loads.
     */
    private Person personData;
    @ViewInject(R.id.msg_head_list)
    private PageListView msg_head_list;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    /**
     * Rows asked for per page; the same value is given to the list view in property().
     */
    private int pagesize=10;
    @OnClick(R.id.come_back)
    public void come_back_on_click(View view){
        this.finish();
    }
    /**
     * Dials at once with ACTION_CALL rather than opening the dialer, which needs the call-phone
     * permission.
     */
    public void person_call_area_on_click(View view){
      Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+personData.phone));
        startActivity(intentPhone);
    }
    /**
     * Posts the person's userid and userType to the follow action. On a non-error reply, the
     * message "ok" sets the button to the followed label and any other message sets the follow
     * label. Error replies only show the server message and leave the label as it is.
     */
    public void person_gz_area_on_click(View view){
        String msguserid=personData.userid;
        String userType=personData.userType;
        RequestParams params=new RequestParams();
        // userid and userType must not be null here, because toString is called on them.
        params.addBodyParameter("msguserid",msguserid.toString());
        params.addBodyParameter("msgusertype",userType.toString());

        MyHttpCallBack callBack=new MyHttpCallBack();

        callBack.onStartFunction=new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(DisplayPersonActivity.this, "请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                try {
                    // If the reply cannot be parsed, the failure is only logged; the progress
                    // dialog was already hidden just above.
                    JSONObject data=new JSONObject(responseInfo.result.toString());
                    if(JsonUtil.isError(data)){
                        GlobFunction.autoShow(DisplayPersonActivity.this,JsonUtil.getMessage(data),2000);
                    }
                    else{
                        if(JsonUtil.getMessage(data).equals("ok")){
                            person_gz_area.setText("已关注");
                        }else{
                            person_gz_area.setText("关注");
                        }
                    }
                } catch (JSONException e) {
                    Log.i("0","转化为json出错!");
                }
            }
        };
        callBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException e, String s) {
                GlobFunction.autoShow(DisplayPersonActivity.this, s, 3000);
                GlobFunction.pgHide();
            }
        };
        MyHttp.post("/msg/attentionAction_attention.action", params, callBack);
    }
    /**
     * A chat opens only when hxflag is not "0", so hxflag must not be null. The bundle marks
     * chatType 1 and carries the peer's chat id and name.
     */
    public void person_sent_msg_area_on_click(View view){
        if(personData.hxflag.equals("0")) {
            Toast.makeText(getApplicationContext(), "该人员未开通即时沟通", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent intent = new Intent(this, MsgMiSentActivity.class);
            Bundle mBundle=new Bundle();
            mBundle.putInt("chatType",1);
            // The peer's chat id is built as the current user's gsdm, then the peer's userType,
            // then the peer's phone. This matches the layout YxGlobal.getHxUser uses for the
            // current user.
            mBundle.putString("userId", YxGlobal.getGsdm()+personData.userType+personData.phone);
            // Two user maps, peer first and self second, each holding name, usertype, phone and
            // userpic. They are wrapped in a MiUserProvider and stored under "userList" in the
            // app's share store.
            List<Map<String, Object>> userList =new ArrayList<>();
            Map<String,Object> personMap=new HashMap<>();
            personMap.put("name",personData.name);
            personMap.put("usertype",personData.userType);
            personMap.put("phone",personData.phone);
            personMap.put("userpic",personData.userpic);
            userList.add(personMap);
            Map<String,Object> selfMap=new HashMap<>();
            selfMap.put("name", YxGlobal.getName());
            selfMap.put("usertype", YxGlobal.thisApp.userType);
            selfMap.put("phone", YxGlobal.getPhone());
            selfMap.put("userpic",YxGlobal.getUserpic());
            userList.add(selfMap);
            MiUserProvider miUserProvider=new MiUserProvider();
            miUserProvider.setList(userList);
            ((YxApp)getApplication()).addShare("userList", miUserProvider);
            mBundle.putString("name", personData.name);
            intent.putExtra("bundle", mBundle);
            startActivity(intent);
        }
    }
    /**
     * The list view calls this with the page it wants. It posts rows and page for this person's
     * messages, sorted by zdrq descending. For example, toPage 2 with pagesize 10 sends rows=10
     * and page=2. The reply's page, pages and rows (as maps) are passed back through setPageInfor.
     */
    private IPageLoad pageLoad=new IPageLoad() {
        @Override
        public void load(final ISetPageInfor setPageCallback,int toPage) {
            RequestParams params=new RequestParams();
            params.addBodyParameter("rows",String.valueOf(pagesize));
            params.addBodyParameter("page",String.valueOf(toPage));
            params.addBodyParameter("sidx","zdrq");
            params.addBodyParameter("sord","desc");
            params.addBodyParameter("userid",personData.userid);
            params.addBodyParameter("usertype",personData.userType);
             MyHttpCallBack callBack=new MyHttpCallBack();
            callBack.onStartFunction=new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(DisplayPersonActivity.this, "请稍候，系统处理中");
                }
            };
            callBack.onSuccessFunction=new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    try {
                        JSONObject data=new JSONObject(responseInfo.result.toString());
                        if(JsonUtil.isError(data)){
                            GlobFunction.autoShow(DisplayPersonActivity.this,JsonUtil.getMessage(data),2000);
                        }
                        else{
                            JSONArray list=data.getJSONArray("rows");
                            int page=data.getInt("page");
                            int total=data.getInt("pages");
                            long len=list.length();
                            List<Map<String,Object>>appList=new ArrayList<Map<String,Object>>();
                            JSONObject obj=null;
                            // A row that fails to cast or convert is skipped with a stack trace,
                            // so a page can hold fewer maps than the server sent.
                            for (int i = 0; i <len ; i++) {
                                try {
                                    obj=(JSONObject)list.get(i);
                                    Map<String, Object> row = JsonUtil.jsonToMap(obj);
                                    appList.add(row);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // On an error reply or a parse failure this call is never made; the
                            // server message is shown for the error case, and the parse failure is
                            // only logged.
                            setPageCallback.setPageInfor(page,total,appList);
                        }
                    } catch (JSONException e) {
                        Log.i("0","转化为json出错!");
                    }
                }
            };
            // On a network failure only the progress dialog is hidden: no message is shown and
            // setPageInfor is not called.
            callBack.onFailureFunction=new IonFailure() {
                @Override
                public void onFailure(HttpException e, String s) {
                    GlobFunction.pgHide();
                }
            };
            MyHttp.post("/msg/msgAction_getUserAppMsg.action", params, callBack);
        }
    };
    /**
     * Builds a MsgMainListAdapter over whatever data list the PageListView passes in.
     */
    private ICreateAdapter createAdapter=new ICreateAdapter() {
        @Override
        public BaseAdapter Create(List<Map<String, Object>> dataSource) {
            return  new MsgMainListAdapter(DisplayPersonActivity.this,dataSource,false);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_person);
        ViewUtils.inject(this);
        // The header is inflated after ViewUtils.inject and outside the activity layout. That is
        // why its views are looked up and its buttons wired by hand, not by the @OnClick injection
        // used for come_back.
        View listHeader= LayoutInflater.from(this).inflate(R.layout.person_detail_header,null);
        person_photo=(SimpleDraweeView)listHeader.findViewById(R.id.person_photo);
        person_name=(TextView)listHeader.findViewById(R.id.person_name);
        person_ssgsname=(TextView)listHeader.findViewById(R.id.person_ssgsname);
        person_phone=(TextView)listHeader.findViewById(R.id.person_phone);
        person_gw=(TextView)listHeader.findViewById(R.id.person_gw);
        person_call_area=(Button)listHeader.findViewById(R.id.person_call_area);
        person_call_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                person_call_area_on_click(v);
            }
        });
        person_gz_area=(Button)listHeader.findViewById(R.id.person_gz_area);
        person_gz_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                person_gz_area_on_click(v);
            }
        });
        person_sent_msg_area=(Button)listHeader.findViewById(R.id.person_sent_msg_area);
        person_sent_msg_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                person_sent_msg_area_on_click(v);
            }
        });
        msg_head_list.addHeaderView(listHeader);
        // Text the list shows when this person has no messages.
        msg_head_list.emptyInfor="该用户暂无动态信息";
        // This must come before property() and load(1), because pageLoad reads personData for its
        // request.
        personData=getIntent().getParcelableExtra("person");
        msg_head_list.property(pagesize,3,pageLoad,createAdapter);
        // Page 1 is requested before displayData runs, so the header's follow-state query is
        // posted after the first page request.
        msg_head_list.load(1);
        displayData();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_display_pserson, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fills the header from personData, with a 40-size head photo that falls back to the person
     * mipmap. It then posts the hadAttention query. Here the reply message "exist" means followed;
     * the follow action above instead checks for "ok".
     */
    private void displayData(){
        DisplayUtil.displayHeadPhotoByImageView(this,person_photo,personData.name,personData.userpic,personData.userType,40,R.mipmap.person);
        person_name.setText(personData.name);
        person_ssgsname.setText(personData.ssgsname);
        person_phone.setText(personData.phone);
        person_gw.setText(personData.gw);
        String msguserid=personData.userid;
        String userType=personData.userType;
        RequestParams params=new RequestParams();
        params.addBodyParameter("msguserid",msguserid);
        params.addBodyParameter("msgusertype",userType);
        MyHttpCallBack callBack=new MyHttpCallBack();
        callBack.onStartFunction=new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(DisplayPersonActivity.this, "请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                try {
                    JSONObject data=new JSONObject(responseInfo.result.toString());
                    if(JsonUtil.isError(data)){
                        GlobFunction.autoShow(DisplayPersonActivity.this,JsonUtil.getMessage(data),2000);
                    }
                    else{
                        if(JsonUtil.getMessage(data).equals("exist")){
                            person_gz_area.setText("已关注");
                        }else{
                            person_gz_area.setText("关注");
                        }
                    }
                } catch (JSONException e) {
                    Log.i("0","转化为json出错!");
                }
            }
        };
        callBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException e, String s) {
                GlobFunction.autoShow(DisplayPersonActivity.this, s, 3000);
                GlobFunction.pgHide();
            }
        };
        MyHttp.post("/msg/attentionAction_hadAttention.action", params, callBack);

    }
    /**
     * Taps are ignored while the list is loading (isdoing) or scrolling.
     */
    @OnItemClick(R.id.msg_head_list)
    public void msg_head_list_on_item_click(AdapterView<?> parent, View view, int position, long id){
        if(msg_head_list.isdoing||msg_head_list.isScroll()){
            return;
        }
        ListView lv = (ListView) parent;
        Map<String, Object> selecedData = (Map<String, Object>) lv.getItemAtPosition(position);
        if (selecedData == null) return; // 表头行（人员资料、空列表提示）没有消息
        // The message map and this row's pingrun TextView go to MsgDetailActivity through the
        // share store under "msgdata" and "pingruntv", because a View cannot be put in an intent.
        TextView tv = (TextView) view.findViewById(R.id.msg_btn_pingrun);
        Intent mIntent=new Intent(this,MsgDetailActivity.class);
        ((YxApp)getApplication()).addShare("msgdata", selecedData);
        ((YxApp)getApplication()).addShare("pingruntv",tv);
        startActivity(mIntent);
    }

    /**
     * Adds nothing beyond the base class; the header and list are not refreshed on return.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}

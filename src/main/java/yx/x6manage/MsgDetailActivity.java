/*
 * Shows one message with its replies and posts new replies. The message map and the list row's
 * count TextView come from the application's shared store, which must be filled before launch. The
 * message is drawn at the top by the message list's own row adapter, as a header that cannot be
 * clicked. Every request goes through callBack, which shows a progress dialog, hides it on any
 * outcome, shows server error messages, and hands good replies to an OnData. A posted reply clears
 * the input and reloads the replies, which updates every count shown.
 */
package yx.x6manage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.MsgMainListAdapter;
import yx.adapter.MsgReplyListAdapter;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;

/**
 * 消息详情和回复：消息来自共享 "msgdata"，回复后把回复数写回该行和共享 "pingruntv"（列表中的 "N条评论"）
 */
public class MsgDetailActivity extends AppCompatActivity {
    @ViewInject(R.id.reply_list)
    private ListView reply_list;
    @ViewInject(R.id.reply_content)
    private EditText reply_content;

    private Map<String, Object> msgdata;
    private TextView pingruntv;
    private View head;
    private List<Map<String, Object>> replyList = new ArrayList<>();
    private MsgReplyListAdapter adapter;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        ViewUtils.inject(this);
        YxApp app = (YxApp) getApplication();
        // Must be set before launch; a missing map makes the header and loadReplies fail.
        msgdata = (Map<String, Object>) app.getShare("msgdata");
        // May be null, and every use checks for that.
        pingruntv = (TextView) app.getShare("pingruntv");
        // 消息本身用列表的行显示在回复前面，点正文不再打开详情
        head = new MsgMainListAdapter(this, Collections.singletonList(msgdata), false).getView(0, null, reply_list);
        head.findViewById(R.id.msg_content).setOnClickListener(null);
        // Added before setAdapter, and not selectable, so taps on the header are not list clicks.
        reply_list.addHeaderView(head, null, false);
        adapter = new MsgReplyListAdapter(this, replyList);
        reply_list.setAdapter(adapter);
        loadReplies();
    }

    /**
     * Lets a reply handler throw JSONException, which callBack catches and logs.
     */
    private interface OnData {
        void ok(JSONObject data) throws JSONException;
    }

    private MyHttpCallBack callBack(final OnData onOk) {
        MyHttpCallBack callBack = new MyHttpCallBack();
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                // Every end path below calls pgHide, so the dialog never stays open.
                GlobFunction.pgShow(MsgDetailActivity.this, "请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                GlobFunction.pgHide();
                try {
                    JSONObject data = new JSONObject(response.result);
                    // Error replies never reach the handler.
                    if (JsonUtil.isError(data))
                        GlobFunction.autoShow(MsgDetailActivity.this, JsonUtil.getMessage(data), 2000);
                    else
                        onOk.ok(data);
                } catch (JSONException e) {
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
                GlobFunction.autoShow(MsgDetailActivity.this, msg, 2000);
            }
        };
        return callBack;
    }

    /** 读回复，回复数以读到的条数为准 */
    private void loadReplies() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("msgId", msgdata.get("id").toString());
        MyHttp.post("/msg/msgAction_getReplay.action", params, callBack(new OnData() {
            @Override
            public void ok(JSONObject data) throws JSONException {
                // Clearing first means a reload replaces the replies instead of adding them again.
                replyList.clear();
                replyList.addAll(JsonUtil.jsonArrayToMapList(data.getJSONArray("rows")));
                adapter.notifyDataSetChanged();
                // The count is the number of rows returned, written back to the message map as an
                // Integer.
                msgdata.put("replayCount", replyList.size());
                // Null when the screen was not opened from a list row, and then only the header is
                // updated.
                if (pingruntv != null)
                    pingruntv.setText(replyList.size() + "条评论");
                ((TextView) head.findViewById(R.id.msg_btn_pingrun)).setText(replyList.size() + "条评论");
            }
        }));
    }

    @OnClick(R.id.btn_reply)
    public void btn_reply_on_click(View view) {
        // Trimmed, so input made only of spaces is refused.
        String content = reply_content.getText().toString().trim();
        if (content.equals("")) {
            GlobFunction.autoShow(this, "请输入回复内容", 2000);
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("msgId", msgdata.get("id").toString());
        params.addBodyParameter("content", content);
        MyHttp.post("/msg/msgAction_replay.action", params, callBack(new OnData() {
            @Override
            public void ok(JSONObject data) {
                // The input is cleared only after a successful post, so on failure the text stays
                // for another try.
                reply_content.setText("");
                // Reloading picks up the new reply and its count.
                loadReplies();
            }
        }));
    }
}

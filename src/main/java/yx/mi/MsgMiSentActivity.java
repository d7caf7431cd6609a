/*
 * Shows one conversation and sends text messages. onCreate reads the chat type, the peer or group
 * id and the title from the "bundle" extra, then fetches that conversation and the shared
 * MiUserProvider. refresh copies all messages into messages and scrolls to the end. Sending builds
 * a text message for the peer or group and, once the SDK reports success, refreshes the list on
 * the UI thread.
 */
package yx.mi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import yx.control.YxApp;
import yx.easeui.domain.EaseUser;
import yx.provider.MiUserProvider;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 即时消息会话：extra "bundle" 中 chatType（1 单聊，2 群聊）、userId（对方账号或群号）、name；
 * 人员的名称和头像来自共享 "userList"（MiUserProvider）
 */
public class MsgMiSentActivity extends AppCompatActivity {
    @ViewInject(R.id.mi_title)
    private TextView mi_title;
    @ViewInject(R.id.mi_msg_list)
    private ListView mi_msg_list;
    @ViewInject(R.id.mi_text)
    private EditText mi_text;

    private int chatType;
    private String userId;
    private MiUserProvider miUserProvider;
    private EMConversation conversation;
    private List<EMMessage> messages = new ArrayList<>();
    /**
     * Reads messages and miUserProvider only when drawing, so it works once onCreate has set them.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = LayoutInflater.from(MsgMiSentActivity.this).inflate(R.layout.mi_msg_list_item, null);
            // Every message must carry a text body, because the body is cast to TextMessageBody.
            EMMessage message = messages.get(i);
            // Without a shared provider, the raw sender account is shown as the name and a null
            // avatar address is passed.
            EaseUser user = miUserProvider == null ? null : miUserProvider.getUser(message.getFrom());
            ((TextView) ViewHolder.get(view, R.id.mi_name)).setText(miUserProvider == null ? message.getFrom() : miUserProvider.getX6name(message.getFrom()));
            ((TextView) ViewHolder.get(view, R.id.mi_content)).setText(((TextMessageBody) message.getBody()).getMessage());
            DisplayUtil.displayMiHeadPhoto(MsgMiSentActivity.this, (ImageView) ViewHolder.get(view, R.id.mi_photo), user == null ? null : user.getAvatar());
            return view;
        }
    };

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_mi_sent);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing chatType means 1, a one-to-one chat; the "bundle" extra itself must be
        // present.
        chatType = bundle.getInt("chatType", 1);
        userId = bundle.getString("userId");
        mi_title.setText(bundle.getString("name"));
        miUserProvider = (MiUserProvider) ((YxApp) getApplication()).getShare("userList");
        // userId is the peer account or the group id, depending on chatType.
        conversation = EMChatManager.getInstance().getConversation(userId);
        mi_msg_list.setAdapter(adapter);
        refresh();
    }

    private void refresh() {
        messages.clear();
        // Copies the SDK list rather than keeping it, so the adapter sees changes only at the next
        // refresh.
        messages.addAll(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Jumps to the newest message at the bottom.
        mi_msg_list.setSelection(messages.size() - 1);
    }

    @OnClick(R.id.btn_send)
    public void btn_send_on_click(View view) {
        String text = mi_text.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if (text.equals(""))
            return;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Any other chat type keeps the message's default chat type.
        if (chatType == 2)
            message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new TextMessageBody(text));
        // The recipient is the peer account or the group id.
        message.setReceipt(userId);
        // Cleared at once, so the typed text is gone even if sending fails; only the error text is
        // shown then.
        mi_text.setText("");
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // SDK callbacks may arrive on another thread, so list updates and notices are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlobFunction.autoShow(MsgMiSentActivity.this, msg, 2000);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}

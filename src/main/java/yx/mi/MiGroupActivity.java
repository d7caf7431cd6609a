/*
 * Lists the user's chat groups from the chat SDK and opens a chat for the tapped one. New groups
 * are made from people chosen in SelectPersonActivity, which returns them through onActivityResult
 * with request code 1. The list is reloaded after each attempt to create a group.
 */
package yx.mi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import yx.util.GlobFunction;
import yx.x6manage.R;
import yx.x6manage.SelectPersonActivity;

/**
 * 群聊：列出我的群，点一个进入群聊（chatType 2）；新建群聊的成员在 SelectPersonActivity 中选择。
 * 共享 "userList"（通讯录的 MiUserProvider）由主界面放入，群聊界面用它显示名称和头像
 */
public class MiGroupActivity extends AppCompatActivity {
    @ViewInject(R.id.group_list)
    private ListView group_list;

    private List<EMGroup> groups = new ArrayList<>();

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_group);
        ViewUtils.inject(this);
        loadGroups();
    }

    private void loadGroups() {
        // groups and names are built in the same order, so a list position indexes groups
        // directly.
        groups = EMGroupManager.getInstance().getAllGroups();
        List<String> names = new ArrayList<>();
        for (EMGroup group : groups)
            names.add(group.getGroupName());
        group_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @OnItemClick(R.id.group_list)
    public void group_list_on_item_click(AdapterView<?> parent, View view, int position, long id) {
        EMGroup group = groups.get(position);
        Intent intent = new Intent(this, MsgMiSentActivity.class);
        Bundle bundle = new Bundle();
        // Chat type 2 tells MsgMiSentActivity to send as a group chat, with the group id as the
        // recipient.
        bundle.putInt("chatType", 2);
        bundle.putString("userId", group.getGroupId());
        bundle.putString("name", group.getGroupName());
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @OnClick(R.id.btn_new_group)
    public void btn_new_group_on_click(View view) {
        startActivityForResult(new Intent(this, SelectPersonActivity.class), 1);
    }

    /** 选中的人员：聊天账号 "userIds"，名称 "names"；群名由名称连成 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results with no data.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null)
            return;
        ArrayList<String> userIds = data.getStringArrayListExtra("userIds");
        ArrayList<String> names = data.getStringArrayListExtra("names");
        try {
            // Names "A" and "B" give the group name "A、B". The description is empty, and the
            // selected accounts become the members.
            EMGroupManager.getInstance().createPrivateGroup(TextUtils.join("、", names), "", userIds.toArray(new String[0]), true);
        } catch (EaseMobException e) {
            // On failure only a short notice is shown; the list is still reloaded below.
            GlobFunction.autoShow(this, "建群失败", 2000);
        }
        // Reloads from the SDK so a newly created group shows up.
        loadGroups();
    }
}

package yx.x6manage;

import android.support.v7.app.AppCompatActivity;

/**
 * 消息详情和回复
 */
public class MsgDetailActivity extends AppCompatActivity {
}

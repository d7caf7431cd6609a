package yx.mi;

import android.support.v7.app.AppCompatActivity;

/**
 * 即时消息会话
 */
public class MsgMiSentActivity extends AppCompatActivity {
}

/*
 * A full-width pop-up for a message that wires its delete and cancel buttons to one listener from
 * the caller, which tells them apart by the clicked view.
 */
package yx.control;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import yx.x6manage.R;

/**
 * 消息操作弹出窗口：删除、取消，按钮点击交给调用者
 */
public class MsgPopWindow extends PopupWindow {

    public MsgPopWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(context).inflate(R.layout.msg_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_delete).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
        // A transparent background drawable; PopupWindow needs one before outside taps can dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}

/*
 * Gives LinearLayouts a press highlight by installing a touch listener that swaps the background
 * to bgColor1 on press and restores the saved background afterwards. The batch variant applies
 * this to each direct LinearLayout child of a group.
 */
package yx.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import yx.x6manage.R;

public class MyEffect {

    /**
     * Shows bgColor1 on press and restores the saved background on up, move, outside or cancel.
     * Returning false leaves the layout's own click handling working.
     */
    public static void LinearLayoutClickEffect(LinearLayout control) {

        // setOnTouchListener replaces any touch listener the layout already had.
        final LinearLayout linearLayout = control;
        // The background is saved once, when the effect is attached, so a background set later is
        // overwritten by this saved one on release.
        final Drawable bak = control.getBackground();

        control.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    /**
                     * Build.VERSION.SDK_INT获取当前设备的API Level
                     */
                    int sdk = Build.VERSION.SDK_INT;
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable; both apply the same drawable.
                    if (sdk < 16) {

                        linearLayout.setBackgroundDrawable(linearLayout.getContext().getResources()
                                .getDrawable(R.color.bgColor1));
                    } else {
                        linearLayout.setBackground(linearLayout.getContext().getResources()
                                        .getDrawable(R.color.bgColor1)
                        );
                    }

                }

                // Any move ends the highlight, and so does a cancel.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_MOVE ||
                        motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                        ) {
                    /**
                     * Build.VERSION.SDK_INT获取当前设备的API Level
                     */
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk < 16) {

                        linearLayout.setBackgroundDrawable(bak);
                    } else {
                        linearLayout.setBackground(bak);
                    }

                }

                return false;
            }
        });
    }


    public static void BatchLinearLayoutClickEffect(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        // Only direct children are visited, so LinearLayouts nested deeper get no effect.
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayoutClickEffect((LinearLayout) view);
            }

        }
    }


}

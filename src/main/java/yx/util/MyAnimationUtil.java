/*
 * Plays a rotation animation on a view by picking a predefined anim resource for the angle;
 * rotateByResouce loads and starts any given resource.
 */
package yx.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import yx.x6manage.R;

public class MyAnimationUtil {


    public static void rotate(Context context, View control, int degree) {


        // Only ±90, ±180 and ±270 are mapped, negative angles to the _f resources. Any other
        // degree, such as 0 or 45, starts nothing.
        if (
                degree == -270
                ) {
            rotateByResouce(context, control, R.anim.rotate_270_f);
        }
        if (
                degree == -180
                ) {
            rotateByResouce(context, control, R.anim.rotate_180_f);
        }
        if (
                degree == -90
                ) {
            rotateByResouce(context, control, R.anim.rotate_90_f);
        }

        if (
                degree == 90
                ) {
            rotateByResouce(context, control, R.anim.rotate_90);
        }

        if (
                degree == 180
                ) {
            rotateByResouce(context, control, R.anim.rotate_180);
        }

        if (
                degree == 270
                ) {
            rotateByResouce(context, control, R.anim.rotate_270);
        }
    }

    public static void rotateByResouce(Context context, View control, int animId) {

        Animation myAn = AnimationUtils.loadAnimation(context, animId);


        control.startAnimation(myAn);

    }
}

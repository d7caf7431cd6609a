/*
 * Stand-in for the Android support library's AppCompatActivity, written for this app; not the
 * vendor's code. The app only uses members that android.app.Activity already has, so this is a
 * plain Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

package yx;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import yx.service.MsgService;
import yx.service.QxService;
import yx.service.UpgradeService;
import yx.x6manage.LoginActivity;
import yx.x6manage.MainActivity;
import yx.x6manage.MsgActivity;
import yx.x6manage.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs against the backend stand-in that TestYxApp starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Robolectric binds no service by itself: the main screen's services answer its binds here. */
    @Before
    public void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : java.util.Arrays.asList(MsgService.class, QxService.class, UpgradeService.class)) {
            Service service = Robolectric.buildService(c).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), service.onBind(null));
        }
    }

    /** Waits for rows beyond the list's empty-list header, which a load first shows until its reply comes. */
    public static void waitForRows(ListView list) {
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in and builds the main screen. */
    public static MainActivity main(String user, String pwd) {
        return Robolectric.buildActivity(MainActivity.class, login(user, pwd)).setup().get();
    }

    /** Builds the screen that from started, checking its class. */
    public static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The text of the TextView id inside a row or a screen. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The main-screen tile with this title, or null when it is not shown. */
    public static View tile(MainActivity main, String title) {
        GridView grid = main.findViewById(R.id.op_grid);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.op_title).equals(title)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the main-screen tile with this title and builds the screen it starts. */
    public static <T extends Activity> T open(MainActivity main, String title, Class<T> cls) {
        tile(main, title).performClick();
        return started(main, cls);
    }

    /** Opens the message feed tile with this title and waits for its first page. */
    public static MsgActivity feed(MainActivity main, String title) {
        MsgActivity feed = open(main, title, MsgActivity.class);
        // page 1 is loaded without the isdoing flag: the adapter comes with its answer
        waitFor(() -> ((yx.ListPage.PageListView) feed.findViewById(R.id.msg_head_list)).getAdapter() != null);
        return feed;
    }

    /** Logs in through the login screen and returns the intent of the screen it opens. */
    public static Intent login(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.Login_gsdm)).setText("demo");
        ((EditText) login.findViewById(R.id.Login_uname)).setText(user);
        ((EditText) login.findViewById(R.id.Login_pwd)).setText(pwd);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}

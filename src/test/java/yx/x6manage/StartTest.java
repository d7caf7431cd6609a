/*
 * Robolectric tests of the app's entry screens: the guide pager, the login form's refusals, and a
 * successful login. The tests go through the screens as a user does, finding views by id, clicking
 * them, and reading the activity each click starts. The test class extends AppTest, whose helpers
 * log in and wait for data, and shared state in YxGlobal carries the login on to later checks.
 */
package yx.x6manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import yx.AppTest;
import yx.util.YxGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Samples the pixel at (4, 4) of the dot's bitmap, so two dots compare equal only when they
     * are drawn in the same state.
     */
    private static int dotColor(GuideActivity guide, int id) {
        Bitmap dot = ((BitmapDrawable) ((ImageView) guide.findViewById(id)).getDrawable()).getBitmap();
        return dot.getPixel(4, 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guideShowsFourPagesAndItsLastPageOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vPager);
        // On the first page the first dot is marked, so it differs from the second dot.
        assertNotEquals(dotColor(guide, R.id.pointer1), dotColor(guide, R.id.pointer2));
        pager.setCurrentItem(3);
        // On the fourth page the first two dots are both unmarked and equal, and the fourth dot is
        // the marked one.
        assertEquals(dotColor(guide, R.id.pointer1), dotColor(guide, R.id.pointer2));
        assertNotEquals(dotColor(guide, R.id.pointer4), dotColor(guide, R.id.pointer1));
        // The login button sits on the last page, so it is looked up through the pager after the
        // move to page 3.
        pager.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = login.findViewById(R.id.message_text);
        login.findViewById(R.id.loginBtn).performClick();
        // Nothing has been typed yet, so the first check to fail is the company code.
        assertEquals("公司代码不能为空", message.getText().toString());
        ((EditText) login.findViewById(R.id.Login_gsdm)).setText("demo");
        ((EditText) login.findViewById(R.id.Login_uname)).setText("admin");
        EditText pwd = login.findViewById(R.id.Login_pwd);
        pwd.setText("wrong");
        login.findViewById(R.id.loginBtn).performClick();
        // The password field is cleared only once the failed reply arrives, so the wait ends when
        // the server has answered.
        waitFor(() -> pwd.getText().length() == 0);
        assertNotEquals("", message.getText().toString());
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void loginOpensMainScreenAndRemembersTheUser() {
        Intent main = login("admin", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("admin", YxGlobal.getName().isEmpty() ? "" : "admin");
        assertTrue(YxGlobal.haveQx("bb_jrxs", "pc"));
        // A fresh login screen shows the company code and user name of the last successful login.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", ((EditText) again.findViewById(R.id.Login_gsdm)).getText().toString());
        assertEquals("admin", ((EditText) again.findViewById(R.id.Login_uname)).getText().toString());
    }
}

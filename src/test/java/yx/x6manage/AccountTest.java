/*
 * Robolectric tests of the account flows: changing the password, picking, cropping and uploading a
 * head photo, the timed upgrade check that downloads and installs a package, and the background
 * pollers whose answers reach the main screen. Each test drives real activities with clicks and
 * touch events. Server replies arrive asynchronously, so each test then either advances the main
 * looper's clock or polls a condition with waitFor. State is shared through YxGlobal and
 * TestYxApp.server, and the assertions read it after the screens act: the current user's picture,
 * the app address, the upgrade flag and the permission rows.
 */
package yx.x6manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import yx.AppTest;
import yx.control.ClipHeaderView;
import yx.control.TestYxApp;
import yx.service.UrlChangeService;
import yx.util.YxGlobal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers main, login, open, feed and waitFor are called unqualified and are not defined here,
 * so they come from AppTest.
 */
public class AccountTest extends AppTest {

    /** The text of the self-closing message dialog, or "" when another dialog is on top. */
    private static String shown() {
        // Returns "" when no dialog exists or when the latest dialog has no dialog_message view,
        // so a waitFor on a given text keeps polling until the message dialog with that text is on
        // top.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null ? null : d.findViewById(R.id.dialog_message);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /**
     * Advancing the main looper's clock runs every delayed message that falls due within the n
     * minutes, which is how the timed pollers fire without real waiting.
     */
    private static void minutes(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }

    private static ModifyPwdActivity pwdScreen(String oldPwd, String newPwd, String again) {
        // Logs in as admin and opens the screen through the main-screen tile titled "修改密码", then
        // fills the old, new and confirm fields; the caller presses OK.
        ModifyPwdActivity pwd = open(main("admin", "123456"), "修改密码", ModifyPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.old_pwd)).setText(oldPwd);
        ((EditText) pwd.findViewById(R.id.new_pwd)).setText(newPwd);
        ((EditText) pwd.findViewById(R.id.new_pwd_qd)).setText(again);
        return pwd;
    }

    @Test
    public void passwordChangeMakesLoginTakeTheNewPasswordOnly() {
        // The happy path: identical new and confirm values and the correct old password.
        ModifyPwdActivity pwd = pwdScreen("123456", "abc789", "abc789");
        pwd.findViewById(R.id.cb_ok).performClick();
        waitFor(() -> shown().equals("修改成功！"));
        assertEquals(MainActivity.class.getName(), login("admin", "abc789").getComponent().getClassName());
        // Only the password is typed here; the user name is left as the freshly built login screen
        // fills it in.
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.Login_pwd)).setText("123456");
        old.findViewById(R.id.loginBtn).performClick();
        // The password field being emptied is the sign that the server's refusal has been handled;
        // only after that are the message text and the absence of a started screen checked.
        waitFor(() -> ((EditText) old.findViewById(R.id.Login_pwd)).getText().length() == 0);
        assertEquals("用户名或密码错误", ((TextView) old.findViewById(R.id.message_text)).getText().toString());
        assertNull(shadowOf(old).peekNextStartedActivity());
    }

    @Test
    public void passwordScreenChecksEachFieldThenShowsTheServersRefusal() {
        ModifyPwdActivity pwd = pwdScreen("", "", "");
        // Each row holds the old, new and confirm texts and then the message expected. The checks
        // run in a fixed order, so each row passes the checks before it: {"123456","abc","abd"}
        // has all three fields filled and fails only on the mismatch. The last row passes every
        // local check and is refused by the server.
        String[][] steps = {{"", "", "", "请输入原密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "abc", "", "请输入新密码确认"}, {"123456", "abc", "abd", "确认密码与新密码不相符"},
                {"wrong", "abc", "abc", "原密码错误"}};
        for (String[] s : steps) {
            ((EditText) pwd.findViewById(R.id.old_pwd)).setText(s[0]);
            ((EditText) pwd.findViewById(R.id.new_pwd)).setText(s[1]);
            ((EditText) pwd.findViewById(R.id.new_pwd_qd)).setText(s[2]);
            pwd.findViewById(R.id.cb_ok).performClick();
            waitFor(() -> shown().equals(s[3]));
        }
        // Every step was refused, so the original password must still log in.
        assertEquals(MainActivity.class.getName(), login("admin", "123456").getComponent().getClassName());
    }

    /**
     * Writes a blank size×size PNG into DCIM on external storage, the folder the photo picker
     * lists.
     */
    private static File picture(String name, int size, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modification time sets the picker's order; the test expects the newest file first.
        f.setLastModified(modified);
        return f;
    }

    /** Opens the crop screen for the picked picture and lays it out as shown. */
    private static HeaderPhotoDealwithActivity crop(Intent intent) {
        HeaderPhotoDealwithActivity crop = Robolectric.buildActivity(HeaderPhotoDealwithActivity.class, intent).setup().get();
        draw(crop.findViewById(R.id.clip));
        return crop;
    }

    private static void draw(ClipHeaderView clip) {
        // Renders the view into an offscreen bitmap of its own size, which runs its drawing code
        // at a point the test chooses.
        clip.draw(new Canvas(Bitmap.createBitmap(clip.getWidth(), clip.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Runs under the xxhdpi qualifier, the configuration for which the pixel widths asserted below
     * are set.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void pickedCroppedAndUploadedPhotoBecomesTheUsers() throws Exception {
        // Two 600 px pictures with an older and a newer timestamp; the grid must list both, newest
        // at position 0.
        picture("old.png", 600, 1000000000000L);
        File newest = picture("new.png", 600, 1600000000000L);
        SelectPhotoActivity picker = open(main("admin", "123456"), "修改头像", SelectPhotoActivity.class);
        GridView grid = picker.findViewById(R.id.photo_list);
        assertEquals(2, grid.getCount());
        assertEquals(newest.getAbsolutePath(), ((Map<?, ?>) grid.getAdapter().getItem(0)).get("path"));
        // The grid's child views exist only once its items are populated, and getChildAt(0) needs
        // them.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping a picture starts the crop screen for a result, with the file's path in the
        // "filepath" extra.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(newest.getAbsolutePath(), pick.getStringExtra("filepath"));

        HeaderPhotoDealwithActivity crop = crop(pick);
        // a 60 px drag (the room is 100), then the screen drawn twice: the photo moves once
        ClipHeaderView clip = crop.findViewById(R.id.clip);
        // Two moves at x=300 and x=360 with y fixed at 300 make the 60 px horizontal drag; the
        // ACTION_UP then ends the gesture.
        for (float x : new float[]{300, 360}) clip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 300, 0));
        clip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 360, 300, 0));
        draw(clip);
        draw(clip);
        crop.findViewById(R.id.cb_ok).performClick();
        assertTrue(crop.isFinishing());
        // OK finishes the crop screen with RESULT_OK and returns the cropped bitmap in the
        // "clipdata" extra, 100 px wide.
        Intent clipped = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(100, ((Bitmap) clipped.getParcelableExtra("clipdata")).getWidth());

        // Handing the crop result back to the picker starts the upload; the picker finishes only
        // once it is done.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, clipped);
        waitFor(picker::isFinishing);
        // The new picture name must end in "_head.png" and must also be saved under "userpic" in
        // the "x6pt_manage" preferences.
        String userpic = YxGlobal.getUserpic();
        assertTrue(userpic, userpic.endsWith("_head.png"));
        assertEquals(userpic, picker.getSharedPreferences("x6pt_manage", 0).getString("userpic", ""));
        // The bytes the app wrote to head.png in its cache must equal what the server returns at
        // the user-picture path under "demo/". The decoded width of 100 then shows that the
        // cropped image, not the 600 px original, was sent.
        byte[] sent = Files.readAllBytes(new File(picker.getCacheDir(), "head.png").toPath());
        try (InputStream in = new URL(YxGlobal.aliyunpath_userpic + "demo/" + userpic).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        assertEquals(100, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void cropRefusesATooSmallPictureAndBackLeavesThePhoto() throws Exception {
        // Login sets the current user, whose picture name "zhang.png" must remain unchanged after
        // the crop is abandoned.
        login("admin", "123456");
        // A 300 px picture is too small to crop, so OK only shows a toast and leaves the screen
        // open.
        Intent intent = new Intent().putExtra("filepath", picture("small.png", 300, 1000000000000L).getPath());
        HeaderPhotoDealwithActivity crop = crop(intent);
        crop.findViewById(R.id.cb_ok).performClick();
        assertEquals("图片太小请放大", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        crop.findViewById(R.id.come_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals("zhang.png", YxGlobal.getUserpic());
    }

    @Test
    public void newerVersionOpensTheDialogWhichDownloadsAndInstalls() throws Exception {
        MainActivity main = main("admin", "123456");
        // Precondition: the installed version is below 2, so the version the server offers counts
        // as newer.
        assertTrue(YxGlobal.thisApp.versionCode < 2);
        // The upgrade check fires within three minutes of the clock.
        minutes(3);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is the downloaded package; it must lie in the cache directory
        // and match the server's file byte for byte.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath(), apk.getPath().startsWith(main.getCacheDir().getPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app/x6app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        ProgressBar bar = dialog.findViewById(R.id.file_down_bar);
        // A progress equal to both the file length and the maximum shows the dialog tracked the
        // whole download.
        assertEquals(apk.length(), bar.getProgress());
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(YxGlobal.thisApp.isUpgrade);
    }

    @Test
    public void pollersAnswersReachTheMainScreen() {
        MainActivity main = main("admin", "123456");
        // Setting the installed version equal to the server's keeps the upgrade dialog out of this
        // test.
        YxGlobal.thisApp.versionCode = 2;
        // a moved server: the url service takes the address the main server gives now
        YxGlobal.thisApp.appUrl = "http://127.0.0.1:1";
        // Started services are popped in order until the address-changing service is found.
        Intent url = shadowOf(main).getNextStartedService();
        while (!url.getComponent().getClassName().equals(UrlChangeService.class.getName())) {
            url = shadowOf(main).getNextStartedService();
        }
        // a second start (the main screen built again) keeps one hourly check
        UrlChangeService urls = Robolectric.buildService(UrlChangeService.class, url).create().startCommand(0, 1).startCommand(0, 2).get();
        // The service replaces the unreachable address with the test server's base URL.
        waitFor(() -> YxGlobal.thisApp.appUrl.equals(TestYxApp.server.baseUrl()));
        int hourly = 0;
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Walks the main queue's pending messages through the private mMessages and next fields
        // while holding the queue's lock, counting those whose callback is the service's
        // "runnable". A count of 1 shows the second start did not schedule another check.
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (m.getCallback() == ReflectionHelpers.getField(urls, "runnable")) hourly++;
        }
        assertEquals(1, hourly);

        GridView grid = main.findViewById(R.id.op_grid);
        // After a poll the followed-feed tile's "msgcount" becomes 2 (a Long), and once the items
        // are repopulated its badge view is shown.
        minutes(3);
        waitFor(() -> ((Map<?, ?>) grid.getAdapter().getItem(indexOf(grid, "我的关注"))).get("msgcount").equals(2L));
        shadowOf(grid).populateItems();
        assertEquals(View.VISIBLE, grid.getChildAt(indexOf(grid, "我的关注")).findViewById(R.id.op_msg).getVisibility());
        // once the feed is read the next poll clears the badge
        feed(main, "我的关注");
        minutes(3);
        waitFor(() -> ((Map<?, ?>) grid.getAdapter().getItem(indexOf(grid, "我的关注"))).get("msgcount").equals(0L));
        shadowOf(grid).populateItems();
        assertEquals(View.GONE, grid.getChildAt(indexOf(grid, "我的关注")).findViewById(R.id.op_msg).getVisibility());
        assertFalse(main.isFinishing());

        // Changes the bb_jrxs permission row on the test server. The next poll sees the change,
        // shows a toast, finishes the main screen and starts the login screen.
        TestYxApp.server.setQx(1, "bb_jrxs", 0, 0);
        minutes(3);
        waitFor(main::isFinishing);
        assertEquals("权限已变更，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the same version as installed: no upgrade
        assertFalse(YxGlobal.thisApp.isUpgrade);
    }

    private static int indexOf(GridView grid, String title) {
        // Linear search of the adapter items by their "optitle" value; returns -1 when no tile has
        // that title.
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("optitle"))) return i;
        }
        return -1;
    }
}

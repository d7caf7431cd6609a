/*
 * Tests of the message and contact screens: own and followed feeds with delete and attachment
 * layout, post detail replies, the person card's follow, call and chat actions, contact filters by
 * department and post, new group chats, knowledge documents and pictures, and chat event delivery
 * from the chat service. The rows, row and tap helpers let each test find data rows and their
 * laid-out views by key instead of by position, because lists can carry header rows. Most actions
 * reach the server asynchronously, so each test polls with waitFor before it asserts.
 */
package yx.x6manage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.adapter.MsgMainListAdapter;
import yx.AppTest;
import yx.control.TestYxApp;
import yx.mi.MiGroupActivity;
import yx.mi.MsgMiSentActivity;
import yx.service.MiService;
import yx.util.SdCardUtils;
import yx.util.YxGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MsgTest extends AppTest {

    /** The rows (not headers) of a list, as the app's row maps. */
    private static List<Map<String, Object>> rows(ListView list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Only items that are maps are kept, which skips header rows; a list with no adapter gives
        // an empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Map) rows.add((Map<String, Object>) list.getItemAtPosition(i));
        return rows;
    }

    /** The laid-out row view of the first row whose key has the value. */
    private static View row(AbsListView list, String key, String value) {
        // Searches only the laid-out children. A child index is mapped to its adapter position
        // through getFirstVisiblePosition. String.valueOf lets a numeric id match a string such as
        // "902".
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Map && value.equals(String.valueOf(((Map<?, ?>) item).get(key)))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + value);
    }

    private static void tap(ListView list, View row) {
        // Clicks with the row's real position and id, so the list's listener gets the same
        // arguments as a user's tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void myPostsShowAndDeleteRemovesOne() {
        MsgActivity feed = feed(main("admin", "123456"), "我的动态");
        ListView list = feed.findViewById(R.id.msg_head_list);
        // The admin's own feed holds the one post 902, with one comment and few enough attachments
        // to fill only the first attachment row.
        assertEquals(1, rows(list).size());
        View post = row(list, "id", "902");
        assertEquals("张总", text(post, R.id.msg_sender_name));
        assertEquals("1条评论", text(post, R.id.msg_btn_pingrun));
        assertEquals(View.VISIBLE, post.findViewById(R.id.msg_file2).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.msg_file_row2).getVisibility());
        post.findViewById(R.id.msg_delete_arrow).performClick();
        // The delete arrow opens the feed's popup menu, and its delete button removes the post
        // once the server agrees.
        feed.menuWindow.getContentView().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getAdapter() != null && rows(list).isEmpty());
        // In the followed feed, another user's post 901 hides the delete arrow.
        assertEquals(View.GONE, row(feed(main("admin", "123456"), "我的关注").<ListView>findViewById(R.id.msg_head_list), "id", "901")
                .findViewById(R.id.msg_delete_arrow).getVisibility());
    }

    @Test
    public void fiveOrSixAttachmentsFillBothRowsAndHeaderTapsOpenNothing() {
        MsgActivity feed = feed(main("admin", "123456"), "我的关注");
        ListView list = feed.findViewById(R.id.msg_head_list);
        Map<String, Object> msg = rows(list).get(0);
        StringBuilder files = new StringBuilder("[");
        // Builds the JSON array
        // [{"name":"p_1.png","comment":""},…,{"name":"p_5.png","comment":""}] for five
        // attachments.
        for (int i = 1; i <= 5; i++) files.append(i > 1 ? "," : "").append("{\"name\":\"p_").append(i).append(".png\",\"comment\":\"\"}");
        msg.put("fileprop", files + "]");
        // A fresh adapter renders the edited row, so the attachment layout is computed from the
        // five entries.
        View row = new MsgMainListAdapter(feed, rows(list), false).getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_file5).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_file3).getVisibility());
        // The sixth slot is INVISIBLE rather than GONE, so it still takes up its space in the
        // second row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.msg_file6).getVisibility());
        // the empty-list header of a feed with no posts
        MsgActivity empty = feed(main("lisi", "654321"), "我的收藏");
        ListView emptyList = empty.findViewById(R.id.msg_head_list);
        shadowOf(emptyList).populateItems();
        emptyList.performItemClick(emptyList.getChildAt(0), 0, 0);
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void aReplyShowsInTheDetailAndCountsInTheFeed() {
        MsgActivity feed = feed(main("admin", "123456"), "我的关注");
        ListView list = feed.findViewById(R.id.msg_head_list);
        View post = row(list, "id", "901");
        // Tapping post 901 opens its detail screen, which loads the two existing replies.
        tap(list, post);
        MsgDetailActivity detail = started(feed, MsgDetailActivity.class);
        ListView replies = detail.findViewById(R.id.reply_list);
        waitFor(() -> rows(replies).size() == 2);
        assertEquals("中山路店也要两台", text(row(replies, "zdrdm", "12"), R.id.msg_replay_content));
        ((EditText) detail.findViewById(R.id.reply_content)).setText("收到，马上补货");
        detail.findViewById(R.id.btn_reply).performClick();
        waitFor(() -> rows(replies).size() == 3);
        assertEquals("收到，马上补货", text(row(replies, "content", "收到，马上补货"), R.id.msg_replay_content));
        // The feed's own row view, still held from before, must show the new count too, as must
        // the detail's first row.
        assertEquals("3条评论", text(post, R.id.msg_btn_pingrun));
        shadowOf(replies).populateItems();
        assertEquals("3条评论", text(replies.getChildAt(0), R.id.msg_btn_pingrun));
        // an empty reply is refused before it is sent
        detail.findViewById(R.id.btn_reply).performClick();
        assertEquals(3, rows(replies).size());
    }

    @Test
    public void followFromThePersonCardThenTheFollowedFeedShowsThePost() {
        MainActivity main = main("admin", "123456");
        MsgActivity favs = feed(main, "我的收藏");
        // The sender photo of post 903 opens that person's card, which loads the follow state and
        // one post.
        row(favs.findViewById(R.id.msg_head_list), "id", "903").findViewById(R.id.msg_sender_photo).performClick();
        DisplayPersonActivity card = started(favs, DisplayPersonActivity.class);
        ListView posts = card.findViewById(R.id.msg_head_list);
        TextView follow = card.findViewById(R.id.person_gz_area);
        waitFor(() -> follow.getText().toString().equals("关注") && rows(posts).size() == 1);
        assertEquals("赵丽", ((TextView) card.findViewById(R.id.person_name)).getText().toString());
        // the card's own header row opens nothing
        shadowOf(posts).populateItems();
        posts.performItemClick(posts.getChildAt(0), 0, 0);
        assertNull(shadowOf(card).getNextStartedActivity());
        // no chat for a person without it
        card.findViewById(R.id.person_sent_msg_area).performClick();
        assertEquals("该人员未开通即时沟通", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.person_call_area).performClick();
        assertEquals("tel:13900000012", shadowOf(card).getNextStartedActivity().getDataString());
        // Each press toggles the follow label once the server answers; the followed feed then
        // holds 3 posts, and 2 again after unfollowing.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("已关注"));
        assertEquals(3, rows(feed(main, "我的关注").findViewById(R.id.msg_head_list)).size());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("关注"));
        assertEquals(2, rows(feed(main, "我的关注").findViewById(R.id.msg_head_list)).size());
    }

    @Test
    public void chatFromThePersonCardShowsTheSentMessage() {
        MsgActivity feed = feed(main("admin", "123456"), "我的关注");
        // The sender of post 905 has a chat account, so the card's chat button opens the chat
        // screen titled with the name.
        row(feed.findViewById(R.id.msg_head_list), "id", "905").findViewById(R.id.msg_sender_photo).performClick();
        DisplayPersonActivity card = started(feed, DisplayPersonActivity.class);
        card.findViewById(R.id.person_sent_msg_area).performClick();
        MsgMiSentActivity chat = started(card, MsgMiSentActivity.class);
        assertEquals("王小明", ((TextView) chat.findViewById(R.id.mi_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.mi_text)).setText("新机到了吗");
        chat.findViewById(R.id.btn_send).performClick();
        ListView list = chat.findViewById(R.id.mi_msg_list);
        // The sent message is appended at the end of the chat list with the current user's name.
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("新机到了吗", text(last, R.id.mi_content));
        assertEquals("张总", text(last, R.id.mi_name));
    }

    /** The person rows the contacts list shows, by name. */
    private static List<String> contacts(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> r : rows(main.findViewById(R.id.contact_list)))
            if (!Boolean.TRUE.equals(r.get("isgroup"))) names.add(r.get("name").toString());
        return names;
    }

    @Test
    public void aDepartmentOrPostFilterNarrowsTheContactsAndATapOpensACard() {
        MainActivity main = main("admin", "123456");
        ListView contacts = main.findViewById(R.id.contact_list);
        waitFor(() -> contacts(main).size() == 4);
        shadowOf(contacts).populateItems();
        // The first child is the filter header with the department, post and group buttons.
        contacts.getChildAt(0).findViewById(R.id.bm_selecttion).performClick();
        PersonSelectByBmActivity bm = started(main, PersonSelectByBmActivity.class);
        ListView depts = bm.findViewById(R.id.select_list);
        tap(depts, row(depts, "name", "中山路店"));
        bm.findViewById(R.id.btn_ok).performClick();
        // The result is handed back with a null intent, so the main screen reapplies the filter
        // from the choice the selection screen has just confirmed.
        shadowOf(main).receiveResult(new Intent(main, PersonSelectByBmActivity.class), Activity.RESULT_OK, null);
        assertEquals(List.of("李经理", "赵丽"), contacts(main));
        shadowOf(contacts).populateItems();
        contacts.getChildAt(0).findViewById(R.id.gw_selecttion).performClick();
        PersonSelectByGwActivity gw = started(main, PersonSelectByGwActivity.class);
        ListView posts = gw.findViewById(R.id.select_list);
        tap(posts, row(posts, "name", "销售员"));
        gw.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(new Intent(main, PersonSelectByGwActivity.class), Activity.RESULT_OK, null);
        // The post filter applies on top of the department filter: two people are left after the
        // department, and one after the post.
        assertEquals(List.of("赵丽"), contacts(main));
        // a person row opens the card, the filter row nothing
        shadowOf(contacts).populateItems();
        // Position 0 is the filter header, which must open nothing, while a person row opens the
        // card asynchronously.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).peekNextStartedActivity());
        tap(contacts, row(contacts, "name", "赵丽"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("赵丽", text(started(main, DisplayPersonActivity.class), R.id.person_name));
    }

    @Test
    public void aNewGroupOfChosenPersonsOpensItsGroupChat() {
        MainActivity main = main("admin", "123456");
        ListView contacts = main.findViewById(R.id.contact_list);
        waitFor(() -> contacts(main).size() == 4);
        shadowOf(contacts).populateItems();
        contacts.getChildAt(0).findViewById(R.id.qun_selecttion).performClick();
        MiGroupActivity groups = started(main, MiGroupActivity.class);
        groups.findViewById(R.id.btn_new_group).performClick();
        SelectPersonActivity select = started(groups, SelectPersonActivity.class);
        ListView persons = select.findViewById(R.id.person_list);
        waitFor(() -> rows(persons).size() > 4);
        // With no one chosen, OK keeps the selection screen open.
        select.findViewById(R.id.btn_ok).performClick();
        assertFalse(select.isFinishing());
        tap(persons, row(persons, "name", "王小明"));
        tap(persons, row(persons, "name", "李经理"));
        select.findViewById(R.id.btn_ok).performClick();
        Intent chosen = shadowOf(select).getResultIntent();
        // The result carries the chosen users' chat ids in the "userIds" extra, in the order
        // shown.
        assertEquals(List.of("demo013800000002", "demo113900000011"), chosen.getStringArrayListExtra("userIds"));
        shadowOf(groups).receiveResult(new Intent(groups, SelectPersonActivity.class), Activity.RESULT_OK, chosen);
        ListView list = groups.findViewById(R.id.group_list);
        // The new group's name joins the members' names with "、", in the order given here.
        String name = "李经理、王小明";
        shadowOf(list).populateItems();
        int at = -1;
        // The group's position is found by comparing each list item with the name.
        for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i))) at = i;
        list.performItemClick(list.getChildAt(at), at, at);
        MsgMiSentActivity chat = started(groups, MsgMiSentActivity.class);
        assertEquals(name, ((TextView) chat.findViewById(R.id.mi_title)).getText().toString());
    }

    @Test
    public void documentsAreListedSearchedDownloadedAndOpenedFromAnAttachment() {
        MainActivity main = main("admin", "123456");
        KnowledgeDocActivity docs = open(main, "相关知识文档", KnowledgeDocActivity.class);
        ListView list = docs.findViewById(R.id.doc_list);
        waitFor(() -> rows(list).size() == 2);
        AutoCompleteTextView search = docs.findViewById(R.id.cb_search);
        // A throwaway ListView over the search box's adapter gives suggestion positions; the box's
        // listener is then called directly with the PDF's position, as if the suggestion were
        // picked.
        ListView suggestions = new ListView(docs);
        suggestions.setAdapter(search.getAdapter());
        int pdf = -1;
        for (int i = 0; i < suggestions.getCount(); i++)
            if ("price list.pdf".equals(((Map<?, ?>) suggestions.getItemAtPosition(i)).get("name"))) pdf = i;
        search.getOnItemClickListener().onItemClick(suggestions, null, pdf, pdf);
        assertEquals(1, rows(list).size());
        View doc = row(list, "shortname", "price list.pdf");
        doc.findViewById(R.id.cb_download).performClick();
        // A finished download switches the button to "阅读", saves the file in downDir and starts a
        // VIEW intent to open it.
        waitFor(() -> text(doc, R.id.cb_download).equals("阅读"));
        assertTrue(new File(YxGlobal.downDir, "k1m2_price list.pdf").length() > 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(docs).getNextStartedActivity().getAction());
        // Clearing the search restores both documents, and the undownloaded one still offers "下载".
        search.setText("");
        assertEquals(2, rows(list).size());
        assertEquals("下载", text(row(list, "shortname", "销售任务.docx"), R.id.cb_download));
        // a document attachment of a post opens only that document
        MsgActivity feed = feed(main, "我的动态");
        // A document attachment of post 902 opens the document screen showing only that document.
        row(feed.findViewById(R.id.msg_head_list), "id", "902").findViewById(R.id.msg_file1).performClick();
        KnowledgeDocActivity one = started(feed, KnowledgeDocActivity.class);
        ListView oneList = one.findViewById(R.id.doc_list);
        waitFor(() -> oneList.getAdapter() != null);
        assertEquals("销售任务.docx", rows(oneList).get(0).get("shortname"));
        assertEquals(1, rows(oneList).size());
        // a download that fails hides its bar, says so and leaves the document to download
        TestYxApp.server.stop();
        View word = row(list, "shortname", "销售任务.docx");
        word.findViewById(R.id.cb_download).performClick();
        waitFor(() -> word.findViewById(R.id.file_down_bar).getVisibility() == View.GONE);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("下载", text(word, R.id.cb_download));
    }

    @Test
    public void clearingTheSearchAfterAFailedLoadLeavesTheKnowledgeScreensOpen() {
        MainActivity main = main("admin", "123456");
        // With the server stopped, each knowledge screen's first load fails. The test waits until
        // isbusy is false, then types and clears the search, and passes only if that raises
        // nothing.
        TestYxApp.server.stop();
        String[] titles = {"相关知识文档", "相关知识图片"};
        List<Class<? extends Activity>> screens = List.of(KnowledgeDocActivity.class, KnowledgePhotoActivity.class);
        for (int i = 0; i < titles.length; i++) {
            AutoCompleteTextView search = open(main, titles[i], screens.get(i)).findViewById(R.id.cb_search);
            waitFor(() -> !YxGlobal.thisApp.isbusy);
            search.setText("a");
            search.setText("");
        }
    }

    @Test
    public void aChatServiceCreatedAgainHandsEachEventOnce() throws Exception {
        int[] got = {0};
        // Registers a counter under "main" that counts each chat event it receives.
        YxGlobal.registMiResponse("main", event -> got[0]++);
        // The first service is created and destroyed before a second one is created, so a single
        // event must be counted exactly once.
        Robolectric.buildService(MiService.class).create().destroy();
        ServiceController<MiService> again = Robolectric.buildService(MiService.class).create();
        // the chat stand-in hands an incoming event to its listeners
        Method incoming = EMChatManager.class.getDeclaredMethod("notifyListeners", EMNotifierEvent.class);
        incoming.setAccessible(true);
        incoming.invoke(EMChatManager.getInstance(), new EMNotifierEvent());
        again.destroy();
        assertEquals(1, got[0]);
    }

    @Test
    public void picturesAreListedShownPagedAndSaved() {
        KnowledgePhotoActivity photos = open(main("admin", "123456"), "相关知识图片", KnowledgePhotoActivity.class);
        GridView grid = photos.findViewById(R.id.photo_list);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).populateItems();
        // Tapping the first picture opens the viewer, whose title reads "current/total" and
        // changes with the page.
        grid.getChildAt(0).findViewById(R.id.file_image).performClick();
        ImageDisplayActivity shown = started(photos, ImageDisplayActivity.class);
        TextView title = shown.findViewById(R.id.activity_title);
        assertEquals("1/2", title.getText().toString());
        ((ViewPager) shown.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());
        // listFiles gives null when the camera folder does not exist yet, which counts as 0;
        // saving must add exactly one file.
        File[] before = new File(SdCardUtils.getGoodCameraDir()).listFiles();
        shown.findViewById(R.id.cb_download).performClick();
        waitFor(() -> "当前图片已加入到相册中。".equals(ShadowToast.getTextOfLatestToast()));
        File[] after = new File(SdCardUtils.getGoodCameraDir()).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
    }
}

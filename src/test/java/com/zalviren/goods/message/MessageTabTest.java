/*
 * Drives the Messages tab of MainActivity under Robolectric and checks the conversation list, the
 * system-message screens and the new-message notification. Each test calls login first, which ends
 * any IM session left by an earlier test and clears its kept conversations. It then seeds messages
 * through receive and send before opening the tab, so the list is first read with them in place.
 * Rows come from rows(first), which forces a tall layout so every adapter position has a bound
 * view holder. Tests reassign the shared list field to whichever screen's RecyclerView they are
 * checking, and tearDown stops the activity only if the test has not already done so.
 */
package com.zalviren.goods.message;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.havi.ui.ChatActivity2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.message.ui.SystemMessageActivity;
import com.zalviren.goods.module.message.ui.SystemMessageDetailActivity;
import com.zalviren.goods.utils.TimeUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Messages tab: conversations, system messages, the new-message notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    /**
     * JUnit creates a fresh rule for each test; login signs in through it by phone number.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Set only by openMessagesTab, so it stays null in tests that never open the tab, which is why
     * tearDown checks for null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The RecyclerView that rows() reads. Tests point it at another screen's list when they switch
     * screens, so it must name the intended screen before each rows call.
     */
    private RecyclerView list;
    /**
     * Set once a test has paused and stopped the activity itself, so tearDown skips doing that a
     * second time and only destroys it.
     */
    private boolean inBackground;

    @After
    public void tearDown() {
        if (controller != null && !inBackground) {
            controller.pause().stop();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Logs in as 小呆 (1001) the way LoginActivity does, and to the IM. */
    private void login() throws Exception {
        if (EMClient.getInstance().isConnected()) {
            // the IM is one for the whole run: a session left by an earlier test goes first
            UserHelper.loginOut();
            // Blocks until the logout has taken effect, so rule.login never starts while the old
            // session is still connected.
            waitFor(() -> !EMClient.getInstance().isConnected());
        }
        rule.login("13800000001");
        // and so are the conversations it kept
        EMClient.getInstance().chatManager().getAllConversations().clear();
    }

    /** Starts the app and opens the Messages tab. */
    private void openMessagesTab() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab bar exists and
        // can be clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_message).performClick();
        list = main.findViewById(R.id.recyclerView);
        // The list is looked up right after the click and then waited on, since it need not be
        // shown at once.
        waitFor(() -> list.isShown());
    }

    /** The "ext" attribute a chat client writes: the sender, and the peer as the sender sees it. */
    private static String ext(String from, String fromName, String to, String toName) {
        // Builds the JSON by concatenation. from goes in unquoted as uid, so it must be a numeric
        // string, and the names go in raw, so they must hold no quote or backslash. For example,
        // ext("1002", a, "1001", b) gives uid 1002, easemob_id "1002", to_id "1001" and chat_title
        // b.
        return "{\"uid\":" + from + ",\"type\":0,\"avatar\":\"\",\"display_name\":\"" + fromName + "\",\"easemob_id\":\"" + from
                + "\",\"is_group\":false,\"chat_title\":\"" + toName + "\",\"chat_avatar\":\"\",\"to_id\":\"" + to + "\"}";
    }

    /** Another phone, logged in as user from, sends a text to 1001 (小呆). */
    private static EMMessage receive(String from, String fromName, String text) throws InterruptedException {
        // Made as a send message addressed to 1001. sendAs then delivers it under the other user's
        // id, so this phone sees it as incoming from that user.
        EMMessage message = EMMessage.createTxtSendMessage(text, "1001");
        message.setAttribute("ext", ext(from, fromName, "1001", "小呆"));
        EMServer.getInstance().sendAs(from, message);
        Thread.sleep(5); // a message made after this one has a later time
        return message;
    }

    /** This phone (1001) sends a message as the chat screen does. */
    private static EMMessage send(EMMessage message, String toName) throws InterruptedException {
        // The ext written here names 1001 as sender and the message's own recipient as peer, with
        // toName as chat_title. The failed image test shows the row taking its name from that
        // title.
        message.setAttribute("ext", ext("1001", "小呆", message.getTo(), toName));
        EMClient.getInstance().chatManager().sendMessage(message);
        // Uses the same pause as receive, so seeded messages keep strictly increasing times.
        Thread.sleep(5);
        return message;
    }

    /** Lays the list out tall enough for all rows; the view of each row from adapter position first on. */
    private List<View> rows(int first) {
        // The exact 1080 by 20000 px specs lay out all rows at once, so
        // findViewHolderForAdapterPosition returns a holder for each position. A row laid out
        // below 20000 px would have no holder, and the call would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // Reads the adapter's count at call time, so each call reflects the current data. With a
        // header and two conversations, first = 1 yields two views.
        for (int i = first; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The conversation rows (below the system-message header). */
    private List<View> rows() {
        return rows(1);
    }

    /**
     * The header is adapter position 0 and is bound even when hidden, which lets tests read its
     * root's visibility as GONE.
     */
    private View header() {
        return rows(0).get(0);
    }

    /**
     * The id must name a TextView inside view; otherwise the cast or the getText call fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    /**
     * Two messages from 1002 are seeded, then a later one from 1003. Rows are ordered newest
     * first, so 1003 is row 0 with 1 unread and 1002 is row 1 with 2 unread.
     */
    @Test
    public void conversationsShowPeerLastMessageTimeAndUnreadNewestFirstAndRefreshOnNewMessage() throws Exception {
        login();
        receive("1002", "卖家老王", "这个还在吗");
        receive("1002", "卖家老王", "包邮吗");
        EMMessage last = receive("1003", "买家阿强", "你好");
        openMessagesTab();

        // The count is waited on rather than read once, since rows need not be present as soon as
        // the list shows.
        waitFor(() -> rows().size() == 2);
        View row = rows().get(0);
        assertEquals("买家阿强", text(row, R.id.name));
        assertEquals("你好", text(row, R.id.message));
        // The expected text is TimeUtils applied to the message's own time, so the test does not
        // fix a time format.
        assertEquals(TimeUtils.getTimeStr(last.getMsgTime()), text(row, R.id.time));
        assertEquals("1", text(row, R.id.unread_msg_number));
        row = rows().get(1);
        assertEquals("卖家老王", text(row, R.id.name));
        assertEquals("包邮吗", text(row, R.id.message));
        assertEquals("2", text(row, R.id.unread_msg_number));
        assertEquals(View.VISIBLE, visibility(row, R.id.unread_msg_number));
        assertEquals(View.GONE, visibility(row, R.id.msg_state));

        // A message comes in while the tab is shown: the list is read again.
        receive("1002", "卖家老王", "在的");
        // A fourth message from 1002 makes it the newest, so it moves to row 0 with unread count 3
        // and pushes 1003 down.
        waitFor(() -> "卖家老王".equals(text(rows().get(0), R.id.name)));
        assertEquals("在的", text(rows().get(0), R.id.message));
        assertEquals("3", text(rows().get(0), R.id.unread_msg_number));
        assertEquals("买家阿强", text(rows().get(1), R.id.name));
    }

    /**
     * Seeds four things: an incoming text whose body is goods JSON, an image to 1004 from a path
     * that does not exist, a group message and an empty conversation with 1005. Only the first two
     * become rows.
     */
    @Test
    public void rowsWordTheLastMessageByKindAndSkipGroupsAndEmptyConversations() throws Exception {
        login();
        receive("1003", "买家阿强", "{\"batchfee\":88,\"id\":7,\"price\":\"99.00\",\"title\":\"旧相机\",\"postfee\":\"0\",\"type\":1}");
        EMMessage failed = send(EMMessage.createImageSendMessage("/no/such/picture.jpg", true, "1004"), "买家小李");
        EMMessage toGroup = EMMessage.createTxtSendMessage("大家好", "group-1");
        toGroup.setChatType(EMMessage.ChatType.GroupChat);
        send(toGroup, "二手群");
        // Creates the conversation with no messages, so it has no last message to list.
        EMClient.getInstance().chatManager().getConversation("1005", null, true);
        // The tab opens only after the image send reaches FAIL, so its row is read in the failed
        // state.
        waitFor(() -> failed.status() == EMMessage.Status.FAIL);
        openMessagesTab();

        waitFor(() -> rows().size() == 2);
        // Sent by me: the peer is the one I wrote to; the send failed, nothing unread.
        View row = rows().get(0);
        assertEquals("买家小李", text(row, R.id.name));
        assertEquals("[图片]", text(row, R.id.message));
        assertEquals(View.VISIBLE, visibility(row, R.id.msg_state));
        // INVISIBLE rather than GONE: with nothing unread the count view still takes its space but
        // shows nothing.
        assertEquals(View.INVISIBLE, visibility(row, R.id.unread_msg_number));
        // A goods card.
        row = rows().get(1);
        assertEquals("买家阿强", text(row, R.id.name));
        // The body is JSON with goods fields, and the row words it as a goods inquiry instead of
        // showing the raw text.
        assertEquals("[咨询的商品]", text(row, R.id.message));
        assertEquals(View.GONE, visibility(row, R.id.msg_state));
    }

    /**
     * The sent text to 1004 is newer than the message from 1002, so 1004 is row 0 and 1002 is row
     * 1.
     */
    @Test
    public void rowOpensTheChatWithThatPeerAndDeleteRemovesTheConversation() throws Exception {
        login();
        receive("1002", "卖家老王", "这个还在吗");
        send(EMMessage.createTxtSendMessage("还有货吗", "1004"), "买家小李");
        openMessagesTab();
        waitFor(() -> rows().size() == 2);

        rows().get(0).findViewById(R.id.root).performClick();
        // getNextStartedActivity takes the intent off the recorded queue, so the next call sees
        // only the second click's intent.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity2.class.getName(), chat.getComponent().getClassName());
        assertEquals("1004", chat.getStringExtra("toUserId"));
        assertEquals("1004", chat.getStringExtra("toChatUserName"));
        assertEquals("买家小李", chat.getStringExtra("toUserNickName"));
        // No goods are involved in this chat, and the extra carries "0".
        assertEquals("0", chat.getStringExtra("goodId"));
        rows().get(1).findViewById(R.id.root).performClick();
        chat = shadowOf(main).getNextStartedActivity();
        assertEquals("1002", chat.getStringExtra("toUserId"));
        assertEquals("卖家老王", chat.getStringExtra("toUserNickName"));

        // The delete button on row 1 must remove 1002 both from the list and from the IM client's
        // conversation map.
        rows().get(1).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> rows().size() == 1);
        assertEquals("买家小李", text(rows().get(0), R.id.name));
        assertNull(EMClient.getInstance().chatManager().getAllConversations().get("1002"));
        // Gone for good: a new look at the list does not bring it back.
        controller.pause().resume();
        waitFor(() -> rows().size() == 1);
    }

    @Test
    public void systemMessagesShowInTheHeaderOpenAsListAndDetailAndAreDeleted() throws Exception {
        login();
        openMessagesTab();
        // 1001's system messages only (not its chat with 1002), the newest in the header.
        waitFor(() -> visibility(header(), R.id.root) == View.VISIBLE);
        assertEquals("系统消息", text(header(), R.id.name));
        assertEquals("您关注的商品已降价，快去看看吧。", text(header(), R.id.message));
        assertEquals(TimeUtils.getTimeStr(1717390800000L), text(header(), R.id.time));

        header().findViewById(R.id.root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is only recorded, so the test builds SystemMessageActivity from it by
        // hand.
        SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
        // From here rows(0) reads the system-message screen, not the tab.
        list = activity.findViewById(R.id.ry_message);
        // Checking for a null adapter first keeps the wait from throwing before an adapter is set.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        String[] infos = {"您关注的商品已降价，快去看看吧。", "您的订单已发货，请注意查收。", "欢迎来到货呆呆！完善个人资料，买卖更放心。"};
        long[] times = {1717390800000L, 1717304400000L, 1717207200000L};
        // These views are kept and clicked below. After the delete, rows(0) is called again to get
        // the rebound views.
        List<View> rows = rows(0);
        for (int i = 0; i < 3; i++) {
            assertEquals(infos[i], text(rows.get(i), R.id.message));
            assertEquals(TimeUtils.getTimeStr(times[i]), text(rows.get(i), R.id.time));
        }

        rows.get(1).findViewById(R.id.root).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemMessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        SystemMessageDetailActivity detail = Robolectric.buildActivity(SystemMessageDetailActivity.class, intent).setup().get();
        assertEquals(infos[1], ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        detail.findViewById(R.id.title_bar_back_icon).performClick();
        // The back icon on the title bar must finish the detail screen.
        assertTrue(detail.isFinishing());

        // Delete the newest: the list is read again from the server, which no longer has it.
        rows.get(0).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(infos[1], text(rows(0).get(0), R.id.message));
        // ... and the header shows the next one when the tab is back.
        list = main.findViewById(R.id.recyclerView);
        controller.pause().resume();
        waitFor(() -> infos[1].equals(text(header(), R.id.message)));

        // Deleting the rest, the last one included, leaves an empty list and no header.
        list = activity.findViewById(R.id.ry_message);
        // Counts down from 1 to 0 so each pass waits for the count left after that delete. count
        // is copied because the lambda needs an effectively final variable.
        for (int left = 1; left >= 0; left--) {
            int count = left;
            rows(0).get(0).findViewById(R.id.btnDelete).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        list = main.findViewById(R.id.recyclerView);
        controller.pause().resume();
        // With no system messages the header still sits at position 0, but its root is GONE.
        waitFor(() -> visibility(header(), R.id.root) == View.GONE);
    }

    @Test
    public void deletingASystemMessageAlreadyGoneShowsTheServersErrorAndKeepsTheList() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMessageActivity.class);
        // Both screens load the same three messages from one intent. The first deletes the newest,
        // then the second, still showing it, tries to delete it again.
        SystemMessageActivity first = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
        SystemMessageActivity second = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
        RecyclerView firstList = first.findViewById(R.id.ry_message);
        list = second.findViewById(R.id.ry_message);
        waitFor(() -> firstList.getAdapter() != null && firstList.getAdapter().getItemCount() == 3
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // These are the second screen's rows, since list points at it here; they are clicked later
        // while stale.
        List<View> rows = rows(0);

        // Deleted on one screen, then again on the other, which still shows it.
        list = firstList;
        rows(0).get(0).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> firstList.getAdapter().getItemCount() == 2);
        rows.get(0).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's error the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The delete was refused, so the second screen still holds all 3 messages.
        assertEquals(3, ((RecyclerView) second.findViewById(R.id.ry_message)).getAdapter().getItemCount());
    }

    @Test
    public void newChatMessageNotifiesOnlyWhileTheAppIsInTheBackground() throws Exception {
        login();
        openMessagesTab();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The tab is in the foreground here, so an incoming message only adds a row and posts no
        // notification.
        receive("1002", "卖家老王", "这个还在吗");
        waitFor(() -> rows().size() == 1);
        assertEquals(0, shadowOf(notifications).size());

        // Stopping the activity sends the app to the background. inBackground then tells tearDown
        // not to pause and stop it again.
        controller.pause().stop();
        inBackground = true;
        receive("1002", "卖家老王", "包邮吗");
        waitFor(() -> shadowOf(notifications).getNotification(101) != null);
        Notification notification = shadowOf(notifications).getNotification(101);
        assertEquals("您有新的聊天消息!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(main.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent behind the notification's content intent must open MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Exactly one notification is posted, since the foreground message earlier posted none.
        assertEquals(1, shadowOf(notifications).size());
    }
}

/*
 * Drives ChatActivity2 under Robolectric against ServerRule's API server and the IM client, logged
 * in as user 1001 and chatting with 1002. Helpers log in, open a chat through the same start
 * method the app uses, lay out the message list so its rows get view holders, and simulate the
 * picture picker, the hold-to-talk recorder and messages sent by 1002. The fields hold the chat
 * last opened; close() destroys it before the next one opens and after each test. The IM client
 * lives for the whole run, so login logs it out before logging in again.
 */
package com.zalviren.goods.chat;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.example.havi.R;
import com.example.havi.helper.EmojiDataHelper;
import com.example.havi.ui.ChatActivity2;
import com.example.havi.ui.chatitem.BaseChatViewHolder;
import com.example.havi.ui.chatitem.CardViewHolder;
import com.example.havi.ui.chatitem.ImageViewHolder;
import com.example.havi.ui.chatitem.TextViewHolder;
import com.example.havi.ui.chatitem.VoiceViewHolder;
import com.example.havi.ui.voiceRecorder.EaseVoiceRecorder;
import com.example.havi.ui.voiceRecorder.RecorderVoiceView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.hyphenate.chat.EMTextMessageBody;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.main.bean.UploadBean;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.web.ui.TencentWebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The chat screen, opened as the web bridge and the conversation list open it: 小呆 (1001) chats with 卖家老王 (1002). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Kept so close() can end the open chat's lifecycle; null when no chat is open.
     */
    private ActivityController<ChatActivity2> controller;
    private ChatActivity2 chat;
    private RecyclerView list;
    /**
     * The current test's login token, sent as the token header by records() and
     * storeUploadToken().
     */
    private String token;

    @After
    public void tearDown() {
        close();
    }

    private void close() {
        if (controller != null) {
            // Pause, stop and destroy follow the lifecycle order; clearing the field makes a
            // repeated call do nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Stores token and user as LoginActivity does after login, and logs in to the IM; clear: start with no conversations. */
    private void login(boolean clear) throws Exception {
        if (EMClient.getInstance().isConnected()) {
            UserHelper.loginOut(); // the IM is one for the whole run
            // Waits until the logout has completed, so the login below starts from a disconnected
            // client.
            waitFor(() -> !EMClient.getInstance().isConnected());
        }
        token = rule.login("13800000001"); // 小呆 (1001)
        if (clear) {
            // Drops the in-memory conversations, so messages() and row counts start at zero; the
            // server's seeded chat record is untouched.
            EMClient.getInstance().chatManager().getAllConversations().clear();
        }
    }

    /** Opens the chat with 1002 about goodId ("0": none) the way the web bridge and the conversation list do. */
    private void openChat(String goodId) {
        close();
        // A bare host activity; ChatActivity2.startActivity records its intent on the host's
        // shadow, and that intent, with the extras the app itself would send, builds the chat.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity2.startActivity(host, "1002", "卖家老王", "", "1002", goodId);
        controller = Robolectric.buildActivity(ChatActivity2.class, shadowOf(host).getNextStartedActivity()).setup();
        chat = controller.get();
        list = chat.findViewById(R.id.recyclerView);
    }

    /** The chat records the server holds between 1001 and 1002, newest first. */
    private JsonArray records() throws Exception {
        // Newest first, so get(0) is the record of the last message saved; each test's server
        // starts with one seeded record.
        return rule.api(token, "chatlog/detailList", "{\"toHxId\":\"1002\"}").getAsJsonArray("chatLogListDetailInfoList");
    }

    /** The upload token, stored as the web pages store it (Settings "uploadBean"). */
    private void storeUploadToken() throws Exception {
        JsonObject data = rule.api(token, "upload/getToken", "{}");
        UploadBean bean = new UploadBean();
        bean.setUptoken(data.get("token").getAsString());
        bean.setQiniuDomain(data.get("qiniuDomain").getAsString());
        bean.setQiniuPrefix(data.get("qiniuPrefix").getAsString());
        // Stored as JSON under the same key the pages use, for the chat's uploads to read.
        Settings.setString("uploadBean", GsonUtils.serializedToJson(bean));
    }

    private static void layOut(View view, int height) {
        // Exactly 1080 px wide and the given height; a RecyclerView binds view holders only for
        // rows it has laid out, so lookups by position work only after this.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private int rows() {
        // 40000 px is tall enough that every row these tests create, up to 26, is laid out and
        // bound.
        layOut(list, 40000);
        return list.getAdapter().getItemCount();
    }

    private BaseChatViewHolder row(int position) {
        // Called for its layout; without it findViewHolderForAdapterPosition could return null or
        // a stale holder.
        rows();
        return (BaseChatViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private BaseChatViewHolder lastRow() {
        return row(rows() - 1);
    }

    private List<EMMessage> messages() {
        return EMClient.getInstance().chatManager().getConversation("1002", null, true).getAllMessages();
    }

    private EMMessage lastMessage() {
        // Throws when the conversation has no messages yet.
        return messages().get(messages().size() - 1);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String shown(int id) {
        return text(chat.findViewById(id));
    }

    /** Picks a new picture through the more panel's 照片 and the picker; returns its bytes. */
    private byte[] pickPicture(String name) throws Exception {
        chat.findViewById(R.id.chat_more_iv).performClick();
        RecyclerView menus = chat.findViewById(R.id.moreRecyclerView);
        layOut(menus, 400);
        assertEquals("照片", text(menus.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_name_tv)));
        menus.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker intent the chat started for a result, answered at the end with the picker's
        // own result.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // FileProvider keeps the storage paths of the run's first test; this test's are others
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Distinct content per name, so the bytes found on the server identify this picture.
        byte[] bytes = ("JPEG " + name).getBytes("UTF-8");
        Files.write(picture.toPath(), bytes);
        // The picker in turn starts an activity for a result; answering it with the file's URI
        // makes the picker set its result code and intent, which are then handed to the chat.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return bytes;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0; the event time is the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Holds the record button for holdMillis; the microphone writes audio (null: nothing) into the recorder's file. */
    private void holdToTalk(byte[] audio, long holdMillis, boolean slideOntoDelete) throws Exception {
        RecorderVoiceView recorder = chat.findViewById(R.id.recorderVoiceViewLayout);
        layOut(recorder, 600);
        View button = recorder.findViewById(R.id.recorderButtonIv);
        // Touches at the button's centre, inside it.
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        assertEquals("正在录音", text(recorder.findViewById(R.id.status_tv)));
        Field field = RecorderVoiceView.class.getDeclaredField("voiceRecorder");
        field.setAccessible(true);
        // Read by reflection after ACTION_DOWN, once recording has started, so the test can write
        // the microphone's bytes into that file itself.
        String path = ((EaseVoiceRecorder) field.get(recorder)).getVoiceFilePath();
        if (audio != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(audio);
            }
        }
        // Real time passes here: the tests expect 200 ms to be too short and 1100 ms to give a
        // one-second voice message.
        Thread.sleep(holdMillis);
        if (slideOntoDelete) {
            // Moves past the button, the line and half the delete icon, e.g. 200 + 40 + 100 / 2 =
            // 290 px for widths of 200, 40 and 100, which puts the touch on the delete icon's
            // centre.
            x = button.getWidth() + recorder.findViewById(R.id.tv_line).getWidth()
                    + recorder.findViewById(R.id.recorderDeleteIv).getWidth() / 2f;
            touch(button, MotionEvent.ACTION_MOVE, x, y);
            assertEquals("松手删除录音", text(recorder.findViewById(R.id.status_tv)));
        }
        touch(button, MotionEvent.ACTION_UP, x, y);
        assertEquals("按住说话", text(recorder.findViewById(R.id.status_tv)));
        if (slideOntoDelete) {
            // Sliding onto delete removes the recorded file.
            assertFalse(new File(path).exists());
        }
    }

    /** 卖家老王's phone sends the message to 1001, with the "ext" a chat client writes. */
    private static EMMessage peerSends(EMMessage message) throws InterruptedException {
        Thread.sleep(2); // a later message has a later time
        // The JSON the chat reads from a received message: 1002's own name and id, and the chat
        // title seen by 1001.
        message.setAttribute("ext", "{\"uid\":1002,\"type\":0,\"avatar\":\"\",\"display_name\":\"卖家老王\",\"easemob_id\":\"1002\","
                + "\"is_group\":false,\"chat_title\":\"小呆\",\"chat_avatar\":\"\",\"to_id\":\"1001\"}");
        // Sent from the IM server as user 1002 to the logged-in 1001.
        EMServer.getInstance().sendAs("1002", message);
        return message;
    }

    private static void sent(BaseChatViewHolder row) {
        // A sent row shows no progress and no failure icon; the resend test makes that icon
        // visible.
        assertTrue(row.progressBar.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, row.statusView.getVisibility());
    }

    @Test
    public void goodsChatShowsTheGoodsAndSendsItsCard() throws Exception {
        login(true);
        openChat("2002");
        // The goods header appears once the goods details arrive from the server, which happens
        // asynchronously.
        waitFor(() -> chat.findViewById(R.id.ll_shop_info).getVisibility() == View.VISIBLE);
        assertEquals("卖家老王", shown(R.id.title_tv));
        assertEquals("复古机械手表", shown(R.id.tv_shop_name));
        assertEquals("出价", shown(R.id.btn_buy));
        assertEquals("500", shown(R.id.tv_discount_price));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_hupyuan_price).getVisibility());
        assertEquals("库存:2", shown(R.id.tv_shop_count));
        assertEquals("运费协商", shown(R.id.tv_status));

        // The card goes out as a text message holding the goods' json and shows as a card row.
        waitFor(() -> rows() == 1 && lastMessage().status() == EMMessage.Status.SUCCESS);
        EMMessage card = lastMessage();
        JsonObject body = JsonParser.parseString(((EMTextMessageBody) card.getBody()).getMessage()).getAsJsonObject();
        assertEquals("2002", body.get("id").getAsString());
        assertEquals(500, body.get("batchfee").getAsInt());
        JsonObject ext = JsonParser.parseString(card.getStringAttribute("ext")).getAsJsonObject();
        // Type 13 marks the goods card in ext.
        assertEquals(13, ext.get("type").getAsInt());
        assertEquals("小呆", ext.get("display_name").getAsString());
        assertEquals("卖家老王", ext.get("chat_title").getAsString());
        assertTrue(card.isDelivered());
        CardViewHolder row = (CardViewHolder) row(0);
        assertEquals("复古机械手表", text(row.tv_shop_name));
        assertEquals("500", text(row.tv_discount_price));
        assertEquals("库存:2", text(row.tv_shop_count));
        assertEquals("运费协商", text(row.tv_status));
        sent(row);
        // A card is no chat record: only the seeded one is there.
        assertEquals(1, records().size());

        // Goods that are sold outright show their price.
        openChat("2005");
        // Two rows: the new 2005 card after the 2002 card sent earlier in this conversation.
        waitFor(() -> "纯棉四件套".equals(shown(R.id.tv_shop_name)) && rows() == 2);
        assertEquals("立即购买", shown(R.id.btn_buy));
        assertEquals("129.00", shown(R.id.tv_discount_price));
        assertEquals(View.GONE, chat.findViewById(R.id.tv_hupyuan_price).getVisibility());
        assertEquals("运费包邮", shown(R.id.tv_status));
        assertEquals("129.00", text(((CardViewHolder) lastRow()).tv_discount_price));

        // Goods the server doesn't have: its message, no header, no card; no goods: no header.
        openChat("9999");
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, chat.findViewById(R.id.ll_shop_info).getVisibility());
        openChat("0");
        assertEquals(View.GONE, chat.findViewById(R.id.ll_shop_info).getVisibility());
        // Still two rows, so neither the missing goods 9999 nor goodId 0 sent a card.
        assertEquals(2, rows());
    }

    @Test
    public void sendsTextEmojiPictureAndVoiceAndSavesTheirRecords() throws Exception {
        login(true);
        storeUploadToken();
        openChat("0");

        EditText input = chat.findViewById(R.id.content_et);
        // Whitespace only counts as empty: a toast and no message.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages().size());

        input.setText("还有货吗");
        chat.findViewById(R.id.chat_emoji_iv).performClick();
        RecyclerView emojis = chat.findViewById(R.id.emojiRecyclerView);
        assertEquals(View.VISIBLE, emojis.getVisibility());
        layOut(emojis, 2000);
        emojis.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first emoji's text is appended after the typed words.
        String text = "还有货吗" + EmojiDataHelper.getEmojiData().get(0).getEmojiStringByUnicode();
        assertEquals(text, input.getText().toString());
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", input.getText().toString());
        // Two records: the server's seeded one plus this text.
        waitFor(() -> records().size() == 2);
        assertEquals(text, text(((TextViewHolder) row(0)).contentView));
        sent(row(0));
        assertEquals(EMMessage.Status.SUCCESS, messages().get(0).status());
        JsonObject record = records().get(0).getAsJsonObject();
        assertEquals("txt", record.get("type").getAsString());
        assertEquals(text, record.get("info").getAsString());
        assertEquals("1001", record.get("fromHxId").getAsString());

        // A picture: stored by the IM, then fetched again and uploaded; the record holds the uploaded URL.
        byte[] picture = pickPicture("shirt.jpg");
        // The picked picture becomes an image message at once; its record follows the upload.
        assertEquals(EMMessage.Type.IMAGE, lastMessage().getType());
        waitFor(() -> records().size() == 3);
        assertTrue(lastRow() instanceof ImageViewHolder);
        sent(lastRow());
        record = records().get(0).getAsJsonObject();
        assertEquals("img", record.get("type").getAsString());
        String url = record.get("info").getAsString();
        // The record holds the uploaded file's address under the upload domain, ending in .png.
        assertTrue(url, url.startsWith("http://qiniu.goods-cdn.example/") && url.endsWith(".png"));
        // The server keeps the upload under the URL's path, with bytes equal to the picked file's.
        assertArrayEquals(picture, rule.server.file(url.substring("http://qiniu.goods-cdn.example".length())));

        // Voice: hold to talk for a second.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        chat.findViewById(R.id.chat_voice_iv).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recorderVoiceViewLayout).getVisibility());
        // Opening the voice panel closes the emoji panel.
        assertEquals(View.GONE, emojis.getVisibility());
        byte[] audio = "#!AMR\n voice".getBytes("UTF-8");
        holdToTalk(audio, 1100, false);
        assertEquals(EMMessage.Type.VOICE, lastMessage().getType());
        waitFor(() -> records().size() == 4);
        VoiceViewHolder voice = (VoiceViewHolder) lastRow();
        // 1100 ms of holding gives a length of one second, shown as 1".
        assertEquals("1\"", text(voice.voiceLengthView));
        sent(voice);
        record = records().get(0).getAsJsonObject();
        assertEquals("audio", record.get("type").getAsString());
        String remote = ((EMFileMessageBody) lastMessage().getBody()).getRemoteUrl();
        assertEquals(remote, record.get("info").getAsString());
        // Voice uploads go to the IM's file host; the record's info is that same remote URL.
        assertArrayEquals(audio, rule.server.file(remote.substring(EMServer.FILE_HOST.length())));
    }

    @Test
    public void recorderSendsOnlyAUsableRecordingThatWasNotSlidOntoDelete() throws Exception {
        login(true);
        openChat("0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        chat.findViewById(R.id.chat_voice_iv).performClick();
        byte[] audio = "#!AMR\n voice".getBytes("UTF-8");

        holdToTalk(audio, 200, false);
        // 200 ms is under the minimum length, so nothing is sent.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        holdToTalk(null, 1100, false); // the microphone gave nothing
        // An empty recording file is reported as a refused microphone permission, and nothing is
        // sent.
        assertEquals("录音权被禁止", ShadowToast.getTextOfLatestToast());
        holdToTalk(audio, 1100, true);
        assertEquals(0, messages().size());
        // After a slide onto delete, a still hold sends again.
        holdToTalk(audio, 1100, false);
        // The earlier slide left no state behind: exactly one voice message.
        assertEquals(1, messages().size());
        assertEquals(EMMessage.Type.VOICE, lastMessage().getType());
        waitFor(() -> lastMessage().status() == EMMessage.Status.SUCCESS);

        // A parent takes the gesture (e.g. a scroll), so it ends in a cancel: the recording stops and is discarded.
        RecorderVoiceView recorder = chat.findViewById(R.id.recorderVoiceViewLayout);
        View button = recorder.findViewById(R.id.recorderButtonIv);
        // (1, 1) lies inside the button, so this DOWN starts a recording as before.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        EaseVoiceRecorder voiceRecorder = ReflectionHelpers.getField(recorder, "voiceRecorder");
        Files.write(new File(voiceRecorder.getVoiceFilePath()).toPath(), audio);
        // Stops the recording and deletes its file; nothing new is sent, so the count stays 1.
        touch(button, MotionEvent.ACTION_CANCEL, 1, 1);
        assertFalse(voiceRecorder.isRecording());
        assertFalse(new File(voiceRecorder.getVoiceFilePath()).exists());
        assertEquals("按住说话", text(recorder.findViewById(R.id.status_tv)));
        assertEquals(1, messages().size());
    }

    @Test
    public void groupChatWorksOnAGroupConversation() throws Exception {
        login(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The group start method, so the conversation is opened as a group.
        ChatActivity2.startActivityGroup(host, "3001", "闲置交流群", "", "3001");
        controller = Robolectric.buildActivity(ChatActivity2.class, shadowOf(host).getNextStartedActivity()).setup();
        chat = controller.get();
        assertEquals("闲置交流群", shown(R.id.title_tv));
        assertTrue(EMClient.getInstance().chatManager().getConversation("3001", null, false).isGroup());
    }

    @Test
    public void receivedMessageShowsAndIsReadAndAFailedSendIsResent() throws Exception {
        login(true);
        storeUploadToken();
        openChat("0");
        EMMessage received = peerSends(EMMessage.createTxtSendMessage("在的，包邮", "1001"));
        // Waits until the row shows and the peer's message is acked, the chat having read it.
        waitFor(() -> rows() == 1 && received.isAcked());
        assertEquals("在的，包邮", text(((TextViewHolder) row(0)).contentView));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("1002", null, true).getUnreadMsgCount());

        // The network is down while a picture goes out: it fails, its status icon shows.
        System.setProperty("goods.api", "http://127.0.0.1:9");
        pickPicture("desk.jpg");
        waitFor(() -> lastRow().statusView.getVisibility() == View.VISIBLE);
        assertEquals(EMMessage.Status.FAIL, lastMessage().status());
        assertEquals("聊天消息发送失败", ShadowToast.getTextOfLatestToast());
        // Restored before the resend, so the second attempt reaches the server.
        System.setProperty("goods.api", rule.server.origin());

        // The failure icon opens a confirmation dialog; its positive button resends the same
        // message.
        lastRow().statusView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lastMessage().status() == EMMessage.Status.SUCCESS && records().size() == 2);
        // Still two rows: the resend reuses the failed message instead of adding one.
        assertEquals(2, rows());
        sent(lastRow());
        assertEquals("img", records().get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void olderMessagesLoadOnPullPicturesPreviewAndVoicePlays() throws Exception {
        login(true);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "peer.jpg");
        Files.write(photo.toPath(), "JPEG peer".getBytes("UTF-8"));
        File clip = new File(dir, "peer.amr");
        Files.write(clip.toPath(), "#!AMR\n peer".getBytes("UTF-8"));
        EMMessage image = peerSends(EMMessage.createImageSendMessage(photo.getPath(), true, "1001"));
        // A 2-second voice clip; with the image and 24 texts, 26 messages arrive.
        EMMessage voice = peerSends(EMMessage.createVoiceSendMessage(clip.getPath(), 2, "1001"));
        for (int i = 1; i <= 24; i++) {
            peerSends(EMMessage.createTxtSendMessage("消息" + i, "1001"));
        }
        login(false); // after a new login only the last message is in memory
        openChat("0");

        // The newest page of 20 shows; a pull brings the 6 older ones, a second pull finds no more.
        assertEquals(20, rows());
        // The newest of the 20 loaded messages is the last text sent.
        assertEquals("消息24", text(((TextViewHolder) lastRow()).contentView));
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // The listener is read by reflection and called directly in place of a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) field.get(chat.findViewById(R.id.swipeRefresh));
        pull.onRefresh();
        assertEquals(26, rows());
        // Rows 0 and 1 are the picture and the voice, so the oldest text is row 2.
        assertEquals("消息1", text(((TextViewHolder) row(2)).contentView));
        pull.onRefresh();
        // No older messages remain, so nothing is added.
        assertEquals(26, rows());

        // A picture opens its preview.
        ImageViewHolder imageRow = (ImageViewHolder) row(0);
        imageRow.bubbleLayout.performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<LocalMedia> medias = (List<LocalMedia>) preview.getSerializableExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST);
        // The preview shows the picture from its remote URL.
        assertEquals(((EMFileMessageBody) image.getBody()).getRemoteUrl(), medias.get(0).getPath());

        // A voice message plays: its row shows it playing until the clip ends.
        String remote = ((EMFileMessageBody) voice.getBody()).getRemoteUrl();
        // Registers a 2000 ms clip for the voice's URL so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(remote)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        VoiceViewHolder voiceRow = (VoiceViewHolder) row(1);
        // The unplayed voice shows its unread marker.
        assertEquals(View.VISIBLE, voiceRow.readStatusView.getVisibility());
        voiceRow.bubbleLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fetched again after the idle, since the adapter may have bound a new holder.
        voiceRow = (VoiceViewHolder) row(1);
        assertTrue(voiceRow.voiceImageView.getDrawable() instanceof AnimationDrawable);
        assertEquals(View.INVISIBLE, voiceRow.readStatusView.getVisibility());
        // Three seconds covers the 2000 ms clip, so playback completes and the animation stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        voiceRow = (VoiceViewHolder) row(1);
        assertFalse(voiceRow.voiceImageView.getDrawable() instanceof AnimationDrawable);
        assertEquals(View.INVISIBLE, voiceRow.readStatusView.getVisibility());
    }

    private DialogFragment openPayDialog(String goodId) throws Exception {
        openChat(goodId);
        waitFor(() -> chat.findViewById(R.id.ll_shop_info).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.btn_buy).performClick();
        // Commits the pending dialog transaction so the fragment tagged dialog can be found; null
        // means no dialog opened.
        chat.getFragmentManager().executePendingTransactions();
        return (DialogFragment) chat.getFragmentManager().findFragmentByTag("dialog");
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyOrBidGoesByTheAuctionState() throws Exception {
        login(true);
        // Deposit not paid: choose how to pay it; the payment is not completed.
        DialogFragment dialog = openPayDialog("2001");
        View view = dialog.getView();
        assertEquals("九成新单反相机", text(view.findViewById(com.zalviren.goods.R.id.tv_pay_title)));
        assertEquals("¥1200", text(view.findViewById(com.zalviren.goods.R.id.tv_pay_price)));
        view.findViewById(com.zalviren.goods.R.id.ll_alipay).performClick();
        // Paying the deposit is cancelled here, ending in this toast.
        waitForToast("支付取消");

        // Bidding: a bid must beat the highest one.
        dialog = openPayDialog("2002");
        view = dialog.getView();
        ((EditText) view.findViewById(com.zalviren.goods.R.id.et_price)).setText("510");
        view.findViewById(com.zalviren.goods.R.id.btn_commit).performClick();
        // 510 is below the current highest bid, 520, so it is refused.
        waitForToast("出价需高于当前最高价¥520");
        ((EditText) view.findViewById(com.zalviren.goods.R.id.et_price)).setText("530");
        view.findViewById(com.zalviren.goods.R.id.btn_commit).performClick();
        waitForToast("出价成功");
        // 530 is accepted and the dialog closes.
        assertNull(chat.getFragmentManager().findFragmentByTag("dialog"));
        dialog = openPayDialog("2002");
        view = dialog.getView();
        ((EditText) view.findViewById(com.zalviren.goods.R.id.et_price)).setText("530");
        view.findViewById(com.zalviren.goods.R.id.btn_commit).performClick();
        // 530 is now the highest bid, so an equal bid is refused.
        waitForToast("出价需高于当前最高价¥530");

        // Bidding ended: confirm the deposit, which the server says is paid (10007).
        dialog = openPayDialog("2003");
        view = dialog.getView();
        assertEquals("商品价格：¥760.00", text(view.findViewById(com.zalviren.goods.R.id.tv_price)));
        assertEquals("竞拍时间：2024-06-01 10:00", text(view.findViewById(com.zalviren.goods.R.id.tv_time)));
        view.findViewById(com.zalviren.goods.R.id.btn_confirm).performClick();
        // The server answers code 10007, which the dialog shows as already paid.
        waitForToast("您已支付过该商品的竞拍押金");

        // Off the shelf: no dialog.
        assertNull(openPayDialog("2004"));
        // Goods off the shelf open no dialog, only a toast.
        waitForToast("当前商品已经下架");

        // Sold outright: the goods page.
        openChat("2005");
        waitFor(() -> "立即购买".equals(shown(R.id.btn_buy)));
        chat.findViewById(R.id.btn_buy).performClick();
        // Goods sold outright open the goods page in a web view activity, with id and token in its
        // address.
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(TencentWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/app//h5/#/goods/detail?id=2005&token=" + token,
                page.getStringExtra("KEY_WEBURL"));
    }
}

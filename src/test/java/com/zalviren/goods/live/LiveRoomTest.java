/*
 * Exercises the live-room screens under Robolectric, with ServerRule's server for room data and
 * EMServer letting the tests act as other chat-room members. Viewers get PullLiveActvitiy built
 * from a room bean read through live/getRoomList; anchors get PushLiveActivity built from a
 * LiveRoomInfoBean, handed on by StartLiveActivity or made through live/createRoom. Checks read
 * text views, toasts, log lines and private fields reached by reflection (the player, the pusher,
 * the chat fragment and its countdown). Each test sets token, by login or useToken, before calling
 * listed, since listed asks the server with it.
 */
package com.zalviren.goods.live;

import static com.zalviren.goods.TestUtil.tap;
import static com.zalviren.goods.TestUtil.waitFor;
import static com.zalviren.goods.live.LiveTestSupport.grantRoomPermissions;
import static com.zalviren.goods.live.LiveTestSupport.idleFor;
import static com.zalviren.goods.live.LiveTestSupport.login;
import static com.zalviren.goods.live.LiveTestSupport.rowTexts;
import static com.zalviren.goods.live.LiveTestSupport.useToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.module.live.bean.LiveRoomInfoBean;
import com.zalviren.goods.module.live.bean.LiveRoomListBean;
import com.zalviren.goods.module.live.ui.LiveChatFragment;
import com.zalviren.goods.module.live.ui.PullLiveActvitiy;
import com.zalviren.goods.module.live.ui.PushLiveActivity;
import com.zalviren.goods.module.live.ui.StartLiveActivity;
import com.zalviren.goods.module.live.widget.ShopListDialog;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.web.ui.TencentWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live room: start a live, watch one, chat and barrage, follow, the goods in the room, the end. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * A fresh rule, and so a fresh server, for each test method.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Set by each test before listed is used; listed sends it with each request.
     */
    private String token;
    /**
     * The controller of the last watch; a later watch replaces it, and the first test destroys the
     * screen through it.
     */
    private ActivityController<PullLiveActvitiy> watching;

    /** A room as the lists give it (what a row click hands to PullLiveActvitiy). */
    private LiveRoomListBean.RoomList listed(String type, String roomId) throws Exception {
        // start is always "1"; the tests read type "1" for live rooms, "3" for the state after a
        // live ends and "4" for isAttention after a follow.
        JsonObject data = rule.api(token, "live/getRoomList", "{\"type\":\"" + type + "\",\"start\":\"1\"}");
        for (JsonElement room : data.getAsJsonArray("roomList")) {
            if (roomId.equals(room.getAsJsonObject().get("roomId").getAsString())) {
                // Turned into the same bean class a list row hands over, through the app's own
                // GsonUtils.
                return GsonUtils.jsonToBean(room.toString(), LiveRoomListBean.RoomList.class);
            }
        }
        // Null when the room is not in that list, which the unfollow check relies on.
        return null;
    }

    private PullLiveActvitiy watch(LiveRoomListBean.RoomList room) {
        // The room goes in the "roomList" extra, where the screen reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PullLiveActvitiy.class).putExtra("roomList", room);
        watching = Robolectric.buildActivity(PullLiveActvitiy.class, intent);
        // setup() takes the screen through create, start and resume before it is returned.
        return watching.setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> chat(Activity activity) {
        // One string per chat row, read from each row's content view.
        return rowTexts(activity.findViewById(R.id.live_chat_recycler), R.id.tv_content);
    }

    private static void say(Activity activity, String words) {
        // The comment button opens the input bar, which must be showing before the text can be
        // sent.
        tap(activity.findViewById(R.id.comment_iv));
        ((EditText) activity.findViewById(R.id.et_live_input)).setText(words);
        tap(activity.findViewById(R.id.btn_live_send));
    }

    /** A live-room message to the chat room. */
    private static EMMessage roomMessage(String room, int type, String nick, String content) {
        // The JSON is put together by hand with type, content and fromNickName; in the tests type
        // 103 shows as the nick plus the entering text, 101 as "nick:content", and 100 goes to the
        // barrage.
        EMMessage message = EMMessage.createTxtSendMessage("{\"type\":" + type + ",\"content\":\"" + content
                + "\",\"fromNickName\":\"" + nick + "\"}", room);
        // Marked as a chat-room message so it is sent to room rather than to a single user.
        message.setChatType(EMMessage.ChatType.ChatRoom);
        return message;
    }

    /** Another member of the chat room sends a live-room message, as another phone would. */
    private static void memberSays(String user, String room, int type, String nick, String content) {
        // Sent as user, so the screen receives it as any other member's message; the tests have
        // the user join the room first.
        EMServer.getInstance().sendAs(user, roomMessage(room, type, nick, content));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches by prefix, as the log lines may carry more after the status code.
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass gives NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static LiveChatFragment chatFragment(Activity activity) throws Exception {
        // The activity keeps its chat fragment in a private field.
        return (LiveChatFragment) field(activity, "chatFragment");
    }

    @Test
    public void watchingPlaysTheRoomEntersItsChatAndBackLeaves() throws Exception {
        token = login(rule, "13800000001");
        PullLiveActvitiy pull = watch(listed("1", "101"));
        // Waits until the player has logged status 2004.
        waitFor(() -> logged("直播", "直播状态:2004"));
        ViewPager pages = pull.findViewById(R.id.live_view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        // Two pages, opening on the second, where the chat is.
        assertEquals(1, pages.getCurrentItem());
        assertEquals("衣橱小美", text(pull, R.id.live_nickName_tv));
        assertEquals("已关注", text(pull, R.id.tv_notice));
        // The finish and camera-switch controls are hidden for a viewer.
        assertEquals(View.GONE, pull.findViewById(R.id.tv_finish_live).getVisibility());
        assertEquals(View.GONE, pull.findViewById(R.id.iv_changet_camer).getVisibility());

        waitFor(() -> chat(pull).contains("小呆进入了直播间"));
        // The room count comes from the server, which gives room 101 357 viewers.
        waitFor(() -> "房间人数:357".equals(text(pull, R.id.room_count_tv)));

        // The member has to be in the room before sendAs can reach it.
        EMServer.getInstance().joinChatRoomAs("1002", "live-101");
        memberSays("1002", "live-101", 103, "卖家老王", "进入直播间");
        memberSays("1002", "live-101", 101, "卖家老王", "有S码吗");
        waitFor(() -> chat(pull).contains("卖家老王:有S码吗"));
        say(pull, "有的");
        assertEquals(View.VISIBLE, pull.findViewById(R.id.ll_input_text).getVisibility());
        waitFor(() -> chat(pull).contains("小呆:有的"));
        // The viewer's own line and the member's two lines, in the order they came.
        assertEquals(Arrays.asList("小呆进入了直播间", "卖家老王进入了直播间", "卖家老王:有S码吗", "小呆:有的"), chat(pull));
        // The IM may hand over several messages in one call: each is shown.
        ((EMMessageListener) field(chatFragment(pull), "msgListener")).onMessageReceived(Arrays.asList(
                roomMessage("live-101", 101, "卖家老王", "要两件"), roomMessage("live-101", 101, "卖家老王", "包邮吗")));
        // The fifth and sixth rows, after the four lines checked above.
        assertEquals(Arrays.asList("卖家老王:要两件", "卖家老王:包邮吗"), chat(pull).subList(4, 6));
        // Cleared so the toast read next can only come from this say.
        ShadowToast.reset();
        // Blank input is refused on the spot with a toast, before anything is sent.
        say(pull, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // The server counts the viewer until back leaves the room.
        assertEquals("357", listed("1", "101").getViewerCount());
        pull.onBackPressed();
        // Back first asks to leave the room and shows this toast once the server agrees.
        waitFor(() -> "退出直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(chat(pull).contains("小呆退出了直播间"));
        assertEquals("356", listed("1", "101").getViewerCount());
        // The screen closes a second after the leave, so the clock is moved on before checking.
        idleFor(1000);
        assertTrue(pull.isFinishing());

        // Once the screen is gone, the player is stopped and lets go of the listener; a member joining the room reaches
        // the listeners after its own (which threw before).
        watching.pause().stop().destroy();
        // The player's private state shows both the stop and the dropped listener.
        Object player = field(pull, "livePlayer");
        assertEquals(false, field(player, "playing"));
        assertEquals(null, field(player, "listener"));
        boolean[] told = {false};
        // A dynamic proxy for the listener interface that only notes whether onMemberJoined was
        // called and returns null for every call.
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener((EMChatRoomChangeListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{EMChatRoomChangeListener.class}, (proxy, method, args) -> {
                    told[0] |= method.getName().equals("onMemberJoined");
                    return null;
                }));
        EMServer.getInstance().joinChatRoomAs("1003", "live-101");
        waitFor(() -> told[0]);
    }

    @Test
    public void theDanmuSwitchSendsAndShowsBarrage() throws Exception {
        token = login(rule, "13800000001");
        // Room 105 starts with the barrage hidden.
        PullLiveActvitiy pull = watch(listed("1", "105"));
        waitFor(() -> chat(pull).contains("小呆进入了直播间"));
        ViewGroup barrage = pull.findViewById(R.id.barrage_view);
        ImageView danmu = pull.findViewById(R.id.iv_danmu);
        assertEquals(View.GONE, barrage.getVisibility());

        // The lines each run across once: the test notes each line as it comes on.
        List<String> shown = new ArrayList<>();
        // Each barrage line is added as a TextView child, so the listener records every line as it
        // comes on, even once it has run off and been removed.
        barrage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Turning it on shows the barrage and swaps the icon to the open one.
        tap(pull.findViewById(R.id.iv_danmu));
        assertEquals(View.VISIBLE, barrage.getVisibility());
        assertEquals(R.mipmap.live_chat_danmu_open, shadowOf(danmu.getDrawable()).getCreatedFromResId());
        // With the barrage on, both the viewer's own text and the member's type 100 message go
        // there rather than to the chat.
        say(pull, "好看");
        EMServer.getInstance().joinChatRoomAs("1002", "live-105");
        memberSays("1002", "live-105", 100, "卖家老王", "来了");
        waitFor(() -> shown.size() == 2);
        assertEquals(Arrays.asList("小呆:好看", "卖家老王:来了"), shown);
        // The chat still holds only the entering line.
        assertEquals(Arrays.asList("小呆进入了直播间"), chat(pull));

        // Turning it off hides the barrage and swaps back the icon; what is said after that goes
        // to the chat.
        tap(pull.findViewById(R.id.iv_danmu));
        assertEquals(View.GONE, barrage.getVisibility());
        assertEquals(R.mipmap.live_chat_close_danmu, shadowOf(danmu.getDrawable()).getCreatedFromResId());
        say(pull, "再见");
        waitFor(() -> chat(pull).contains("小呆:再见"));
    }

    @Test
    public void aViewerFollowsAndUnfollowsTheAnchor() throws Exception {
        token = login(rule, "13800000001");
        // The viewer does not follow room 102's anchor to begin with.
        PullLiveActvitiy pull = watch(listed("1", "102"));
        TextView notice = pull.findViewById(R.id.tv_notice);
        assertEquals("关注", notice.getText().toString());

        tap(pull.findViewById(R.id.tv_notice));
        waitFor(() -> "已关注".equals(notice.getText().toString()));
        // After a follow the room shows in the type "4" list, with isAttention "2".
        assertEquals("2", listed("4", "102").getIsAttention());
        tap(pull.findViewById(R.id.tv_notice));
        waitFor(() -> "关注".equals(notice.getText().toString()));
        // After an unfollow the room is no longer in that list.
        assertEquals(null, listed("4", "102"));
    }

    @Test
    public void theGoodsButtonListsTheAnchorsGoodsAndARowOpensItsPage() throws Exception {
        token = login(rule, "13800000001");
        PullLiveActvitiy pull = watch(listed("1", "101"));
        // The goods button opens ShopListDialog in the chat fragment's child manager, under the
        // tag "dialog".
        tap(pull.findViewById(R.id.comment_shop));
        ShopListDialog dialog = (ShopListDialog) chatFragment(pull).getChildFragmentManager().findFragmentByTag("dialog");
        RecyclerView goods = dialog.getView().findViewById(R.id.rv_shop_list);
        // The three goods arrive from the server after the dialog opens.
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("羊绒大衣 九成新", "真丝连衣裙", "小羊皮手提包"), rowTexts(goods, R.id.tv_title));
        assertEquals(Arrays.asList("199.00", "88.00", "420.00"), rowTexts(goods, R.id.tv_discount_price));
        // Only the first row shows the tip.
        assertEquals(View.VISIBLE, goods.getChildAt(0).findViewById(R.id.tv_shop_tip).getVisibility());
        assertEquals(View.GONE, goods.getChildAt(1).findViewById(R.id.tv_shop_tip).getVisibility());

        // The second row's info area opens its detail page, goods 5102, with the url-encoded
        // token.
        goods.getChildAt(1).findViewById(R.id.ll_shop_info).performClick();
        Intent page = shadowOf(pull).getNextStartedActivity();
        assertEquals(TencentWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/daihuo//h5/#/goods/detail?id=5102&token=" + URLEncoder.encode(token),
                page.getStringExtra("KEY_WEBURL"));
    }

    @Test
    public void aVerifiedAnchorStartsALiveSwitchesTheCameraAndEndsIt() throws Exception {
        token = login(rule, "13800000001");
        // Granted before the screen starts, as starting a live needs them.
        grantRoomPermissions();
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.et_live_title)).setText("闲置数码清仓");
        tap(start.findViewById(R.id.btn_start_live));
        // The start screen closes itself once the room is made and PushLiveActivity launched.
        waitFor(start::isFinishing);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(PushLiveActivity.class.getName(), intent.getComponent().getClassName());
        LiveRoomInfoBean info = (LiveRoomInfoBean) intent.getSerializableExtra("liveRoomInfoBean");
        assertEquals("小呆", info.getUserName());
        // The push URL ends with the room id the server gave.
        assertEquals("rtmp://push.live.example/daihuo/live" + info.getRoomId(), info.getPushUrl());
        // The server lists the new room with the title typed.
        assertEquals("闲置数码清仓", listed("1", info.getRoomId()).getTitle());

        ActivityController<PushLiveActivity> controller = Robolectric.buildActivity(PushLiveActivity.class, intent).setup();
        PushLiveActivity push = controller.get();
        // Waits for pusher event 1002 in the log before checking the screen.
        waitFor(() -> logged("TAG", "推流监听事件：1002"));
        assertEquals("小呆", text(push, R.id.live_nickName_tv));
        // For the anchor the finish control shows and the follow and close controls are hidden.
        assertEquals(View.VISIBLE, push.findViewById(R.id.tv_finish_live).getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.tv_notice).getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.ll_close).getVisibility());
        waitFor(() -> chat(push).contains("小呆进入了直播间"));
        waitFor(() -> "房间人数:0".equals(text(push, R.id.room_count_tv)));

        // A viewer enters; the next heartbeat counts them.
        String viewer = rule.server.issueToken(rule.server.findUser("phone", "13800000002"));
        rule.api(viewer, "live/acrossLiveRoom", "{\"role\":\"VIEWER\",\"roomId\":\"" + info.getRoomId() + "\",\"operate\":\"IN\"}");
        // Moves the clock five seconds so the next heartbeat runs and brings back the new count.
        idleFor(5000);
        waitFor(() -> "房间人数:1".equals(text(push, R.id.room_count_tv)));

        // Two taps within a second switch the camera once; a second later it switches back.
        Object pusher = field(push, "mLivePusher");
        tap(push.findViewById(R.id.iv_changet_camer));
        tap(push.findViewById(R.id.iv_changet_camer));
        assertEquals(false, field(pusher, "frontCamera"));
        // Sleeps in real time, not on the looper clock, so the third tap comes a full second of
        // wall time after the first two.
        Thread.sleep(1000);
        tap(push.findViewById(R.id.iv_changet_camer));
        assertEquals(true, field(pusher, "frontCamera"));

        // Finishing the live leaves the room, shows the toast, and closes the screen a second
        // later.
        tap(push.findViewById(R.id.tv_finish_live));
        waitFor(() -> "退出直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        assertTrue(push.isFinishing());
        // The ended room shows in the type "3" list with liveState "1".
        assertEquals("1", listed("3", info.getRoomId()).getLiveState());
        // Gone, the screen stops the push and the camera preview and lets go of the listener.
        controller.destroy();
        // The pusher's private fields show the push stopped, the preview dropped and the listener
        // let go.
        assertEquals(false, field(pusher, "pushing"));
        assertEquals(null, field(pusher, "previewView"));
        assertEquals(null, field(pusher, "listener"));
    }

    @Test
    public void startLiveRefusesABlankTitleAndAnAnchorNotVerified() throws Exception {
        // useToken for a user who has not passed anchor verification.
        token = useToken(rule, "13800000002");
        grantRoomPermissions();
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class).setup().get();
        tap(start.findViewById(R.id.btn_start_live));
        // An empty title is refused with a toast straight away, before anything is sent.
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());
        ((EditText) start.findViewById(R.id.et_live_title)).setText("老王的直播");
        tap(start.findViewById(R.id.btn_start_live));
        // With a title the server refuses the unverified anchor, and the screen stays open with
        // nothing launched.
        waitFor(() -> "请先完成主播认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(start.isFinishing());
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void theAnchorIsWarnedBeforeTheTimeLimitAndTheLiveEndsAtIt() throws Exception {
        token = login(rule, "13800000001");
        // The room is made through the API and the push screen built straight from it, without
        // StartLiveActivity.
        JsonObject created = rule.api(token, "live/createRoom", "{\"title\":\"限时直播\"}");
        LiveRoomInfoBean info = GsonUtils.jsonToBean(created.toString(), LiveRoomInfoBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushLiveActivity.class).putExtra("liveRoomInfoBean", info);
        PushLiveActivity push = Robolectric.buildActivity(PushLiveActivity.class, intent).setup().get();
        waitFor(() -> chat(push).contains("小呆进入了直播间"));
        // The chat fragment's private countdown, set directly so the test need not wait out a real
        // live.
        Field left = LiveChatFragment.class.getDeclaredField("liveLimetedTime");
        left.setAccessible(true);
        LiveChatFragment chat = chatFragment(push);

        // 602 and 182 sit just above ten and three minutes counted in seconds, the two notices
        // waited for; 2 sits just above zero, where the live ends.
        left.set(chat, 602);
        // The first notice is a dialog, so its arrival is awaited before its text is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("距离直播结束还有十分钟", notice());
        left.set(chat, 182);
        waitFor(() -> "距离直播结束还有三分钟".equals(notice()));
        left.set(chat, 2);
        waitFor(() -> "退出直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(chat(push).contains("小呆退出了直播间"));
        // The live that ran out is recorded as ended, with liveState "1" in the type "3" list.
        assertEquals("1", listed("3", info.getRoomId()).getLiveState());
    }

    private static String notice() {
        // The latest dialog's message text; with no dialog shown this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aViewerLeavesWhenKickedFromTheChatOrWhenTheLiveHasEnded() throws Exception {
        // The anchor's token is made on the server, and the anchor makes a room there.
        String anchor = rule.server.issueToken(rule.server.findUser("phone", "13800000001"));
        JsonObject created = rule.api(anchor, "live/createRoom", "{\"title\":\"马上结束\"}");
        String roomId = created.get("roomId").getAsString();
        // The viewer in this test is the other user, whose entering line is awaited below.
        token = login(rule, "13800000002");

        PullLiveActvitiy kicked = watch(listed("1", "104"));
        waitFor(() -> chat(kicked).contains("卖家老王进入了直播间"));
        // Kicking the viewer's IM user from room 104's chat closes the screen, with the quitting
        // toast.
        EMServer.getInstance().kickFromChatRoom("live-104", "1002");
        waitFor(kicked::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quiting_the_chat_room),
                ShadowToast.getTextOfLatestToast());

        // The anchor ends the live: the next heartbeat fails and the viewer leaves 2 s later.
        PullLiveActvitiy pull = watch(listed("1", roomId));
        // The count of 1 is the viewer alone.
        waitFor(() -> "房间人数:1".equals(text(pull, R.id.room_count_tv)));
        rule.api(anchor, "live/acrossLiveRoom", "{\"role\":\"ANCHOR\",\"roomId\":\"" + roomId + "\",\"operate\":\"OUT\"}");
        waitFor(() -> {
            // Each poll moves the clock 200 ms, so the heartbeats keep running until the failure
            // shows the anchor's leaving line.
            idleFor(200);
            return chat(pull).contains("卖家老王退出了直播间");
        });
        waitFor(() -> "退出直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        // The screen closes a second after the leaving toast.
        idleFor(1000);
        assertTrue(pull.isFinishing());

        // Entering a live that has ended closes the screen at once.
        PullLiveActvitiy late = watch(listed("3", roomId));
        // A room read from the ended list closes at once, with a toast and without waiting for a
        // heartbeat.
        waitFor(late::isFinishing);
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
    }
}

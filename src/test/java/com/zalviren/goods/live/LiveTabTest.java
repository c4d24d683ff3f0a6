/*
 * Drives the Live tab of MainActivity under Robolectric against the ServerRule test server,
 * checking the four room lists, live search and the go-live check. Each test first calls
 * openLiveTab, which stores the controller, the activity and the LiveFragment in fields; the
 * fragment and page helpers then read those fields, so they need it to run first. Lists are read
 * through rowTexts, which lays a list out tall enough that every row is a child view. pullUp and
 * pullUpFailingOnce send a synthetic drag to the list's parent to ask for the next page. Each
 * started screen is checked through the shadow's queue of started intents, and room unpacks the
 * room bean that a row passes on.
 */
package com.zalviren.goods.live;

import static com.zalviren.goods.TestUtil.tap;
import static com.zalviren.goods.TestUtil.waitFor;
import static com.zalviren.goods.live.LiveTestSupport.grantRoomPermissions;
import static com.zalviren.goods.live.LiveTestSupport.idleFor;
import static com.zalviren.goods.live.LiveTestSupport.rowTexts;
import static com.zalviren.goods.live.LiveTestSupport.useToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.LocationHelper;
import com.zalviren.goods.module.live.bean.LiveRoomListBean;
import com.zalviren.goods.module.live.ui.LiveFragment;
import com.zalviren.goods.module.live.ui.LiveSearchActivity;
import com.zalviren.goods.module.live.ui.PullLiveActvitiy;
import com.zalviren.goods.module.live.ui.StartLiveActivity;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.main.bean.LocationBean;
import com.zalviren.goods.module.main.fragment.video.ui.VideoActivity;
import com.zalviren.goods.web.ui.TencentWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;

/** The Live tab: the room lists by type, replays and followed anchors, live search, the go-live check. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
    /**
     * The per-test server: tests use its server field to issue tokens and find users, and its api
     * call to create rooms as a user.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Kept so that a test can drive the activity down through pause, stop and destroy while
     * replies are still on the way.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set by openLiveTab; fragment and page read its child fragment manager, so calling them
     * before the tab is opened throws a NullPointerException.
     */
    private LiveFragment live;

    private void openLiveTab() {
        // setup takes the activity through create, start and resume before the tab is tapped.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tap(main.findViewById(R.id.tab_live));
        // Scans every attached fragment for the LiveFragment; if more than one were attached, the
        // last one found would be kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveFragment) {
                live = (LiveFragment) fragment;
            }
        }
        // Moves the main looper 100 ms on so the pager's pages exist before a test asks for them
        // by type.
        idleFor(100);
    }

    /** The page of the tab whose "type" is given. */
    private Fragment fragment(String type) {
        // Pages are matched on the "type" string in their arguments; the tests map "1" to "4" to
        // the tabs in order. A page without arguments would throw here.
        for (Fragment fragment : live.getChildFragmentManager().getFragments()) {
            if (type.equals(fragment.getArguments().getString("type"))) {
                return fragment;
            }
        }
        // Fails the test rather than returning null when no attached page has that type, for
        // example a page the pager has not made yet.
        throw new AssertionError("no page " + type);
    }

    /** The list of the tab whose "type" is given. */
    private RecyclerView page(String type) {
        // The view is looked up on every call, so after the pager rebuilds a page's view a fresh
        // call returns the new list, not the old one.
        return fragment(type).getView().findViewById(R.id.home_live_recycler);
    }

    private static int count(RecyclerView list) {
        // Returns the adapter's item count, not the number of laid-out children. A list with no
        // adapter yet throws here, which is why one wait checks getAdapter first.
        return list.getAdapter().getItemCount();
    }

    /** Scrolls the list to its end and pulls it up, as a user asks for more. */
    private static void pullUp(RecyclerView list) {
        // Brings the last row into view and lays the list out through rowTexts (its texts are
        // dropped), so the list sits at its end before the drag; on an empty list the position is
        // -1.
        list.scrollToPosition(count(list) - 1);
        rowTexts(list, R.id.tv_title);
        // The touches go to the list's parent, the layout that handles the pull, and not to the
        // list itself.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400, moves to 380, 300 and 200, and lifts at 200: a 200-pixel
        // upward drag over 80 ms.
        float[] ys = {400, 380, 300, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Every event shares down time t; event i is stamped t + 20·i, at x 100 with meta
            // state 0.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Pulls the list up while the server can't be reached, then again once it can. */
    private static void pullUpFailingOnce(RecyclerView list) throws Exception {
        // The app's server address is read from the goods.api property; the current value is kept
        // so that it can be put back.
        String api = System.getProperty("goods.api");
        // Nothing listens on port 1 of localhost, so the next request fails to connect.
        System.setProperty("goods.api", "http://127.0.0.1:1");
        // Clears earlier toasts so that the wait below can only end on the failure's toast.
        ShadowToast.reset();
        // Lets the 500 ms header close of the previous load run out before pulling.
        idleFor(600);
        pullUp(list);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With the address restored, the second pull must ask for the same page again; the callers
        // check the row counts that result.
        System.setProperty("goods.api", api);
        idleFor(600);
        pullUp(list);
    }

    private static LiveRoomListBean.RoomList room(Intent intent) {
        // Fails unless the intent starts PullLiveActvitiy, then returns the room carried under
        // "roomList"; the cast fails if that extra holds another type.
        assertEquals(PullLiveActvitiy.class.getName(), intent.getComponent().getClassName());
        return (LiveRoomListBean.RoomList) intent.getSerializableExtra("roomList");
    }

    @Test
    public void recommendedListPagesLiveRoomsAndARowOpensItsRoom() throws Exception {
        grantRoomPermissions();
        openLiveTab();
        TabLayout tabs = live.getView().findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        // Joins the four tab titles into one string, so one assert checks both the titles and
        // their order.
        assertEquals("推荐热门回看关注", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText()
                + tabs.getTabAt(2).getText() + tabs.getTabAt(3).getText());

        RecyclerView list = page("1");
        // The first load brings 10 rooms; the later counts of 12 and 13 come from load-more pages
        // added on top of these.
        waitFor(() -> count(list) == 10);
        assertEquals(Arrays.asList("春季新款女装二手专场", "数码好物开箱", "古董字画鉴赏"),
                rowTexts(list, R.id.tv_title).subList(0, 3));
        assertEquals("衣橱小美", rowTexts(list, R.id.tv_name).get(0));
        assertEquals("杭州", rowTexts(list, R.id.tv_locaion).get(0));
        assertEquals("356观看", rowTexts(list, R.id.tv_audience).get(0));
        assertEquals("直播", rowTexts(list, R.id.tv_live_status).get(0));

        // Row 1 is the second room. Its click starts the room screen with that row's data: room
        // 102 and its pull address.
        list.getChildAt(1).performClick();
        LiveRoomListBean.RoomList room = room(shadowOf(main).getNextStartedActivity());
        assertEquals("102", room.getRoomId());
        assertEquals("rtmp://play.live.example/daihuo/live102", room.getPullUrl());

        // The header closes; pulling up at the end loads page 2, then finds no more.
        idleFor(600);
        pullUp(list);
        // Page 2 adds the two remaining rooms: 10 + 2 = 12.
        waitFor(() -> count(list) == 12);
        assertEquals("潮玩盲盒开箱", rowTexts(list, R.id.tv_title).get(11));
        idleFor(600);
        pullUp(list);
        // A third pull finds no more rooms, so the list shows the all-loaded toast and keeps its
        // 12 rows.
        waitFor(() -> "数据已经全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, count(list));
        // A tap after the load-more opens the tapped row's room and keeps the list.
        rowTexts(list, R.id.tv_title);
        // Position 10 is the first row that page 2 added; room 111 shows that the click uses that
        // row's own room after the list grew.
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals("111", room(shadowOf(main).getNextStartedActivity()).getRoomId());
        assertEquals(12, count(list));
    }

    @Test
    public void listsPutTheUsersCityFirstAndHotSortsByViewers() throws Exception {
        LocationBean location = new LocationBean();
        location.setCity("上海");
        // The saved city must be stored before the tab opens, since the lists are ordered when
        // they first load.
        LocationHelper.INSTANCE.saveLocationBean(location);
        openLiveTab();

        RecyclerView recommended = page("1");
        waitFor(() -> count(recommended) == 10);
        // With 上海 saved, four other rooms come before 春季新款女装二手专场, which leads when no city is
        // saved.
        assertEquals(Arrays.asList("数码好物开箱", "球鞋收藏分享", "二手手机专场", "潮玩盲盒开箱", "春季新款女装二手专场"),
                rowTexts(recommended, R.id.tv_title).subList(0, 5));

        TabLayout tabs = live.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView hot = page("2");
        waitFor(() -> count(hot) == 10);
        // The hot list matches the recommended one for the first four rows, but then 茶叶现场品鉴 comes
        // before 春季新款女装二手专场.
        assertEquals(Arrays.asList("数码好物开箱", "球鞋收藏分享", "二手手机专场", "潮玩盲盒开箱", "茶叶现场品鉴", "春季新款女装二手专场"),
                rowTexts(hot, R.id.tv_title).subList(0, 6));
    }

    @Test
    public void replaysPlayTheirVideoAndFollowedShowsTheFollowedAnchorsRooms() throws Exception {
        grantRoomPermissions();
        // The anchor link checked below must carry this token, URL-encoded.
        String token = useToken(rule, "13800000001");
        openLiveTab();
        TabLayout tabs = live.getView().findViewById(R.id.tab_layout);

        tabs.getTabAt(2).select();
        RecyclerView replays = page("3");
        // Only the three replays of the test data exist, so a single page holds them all.
        waitFor(() -> count(replays) == 3);
        assertEquals(Arrays.asList("相机镜头二手回看", "旧书专场回看", "冬装清仓回看"), rowTexts(replays, R.id.tv_title));
        assertEquals(Arrays.asList("回播", "回播", "回播"), rowTexts(replays, R.id.tv_live_status));
        // A replay row's root view opens VideoActivity, not the room screen, with the replay's
        // title, video address and cover as extras.
        replays.getChildAt(0).findViewById(R.id.root_view).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("相机镜头二手回看", video.getStringExtra("title"));
        assertEquals("https://play.live.example/daihuo/live113.m3u8", video.getStringExtra("video_url"));
        assertEquals("https://img.example/live/cover/113.jpg", video.getStringExtra("cover"));
        // The avatar opens the anchor's page in the web view screen, with the anchor's userId and
        // the encoded token in the query.
        replays.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        Intent anchorPage = shadowOf(main).getNextStartedActivity();
        assertEquals(TencentWebViewActivity.class.getName(), anchorPage.getComponent().getClassName());
        assertEquals("https://live-app.example/daihuo//h5/#/my/userInfo?userId=2002&token=" + URLEncoder.encode(token),
                anchorPage.getStringExtra("KEY_WEBURL"));

        // The pager takes the page's view down and makes it again (as for a page out of its reach): it loads again.
        Fragment replaysPage = fragment("3");
        // commitNow runs each transaction at once, so the page's view is destroyed and made again
        // before the tabs are switched.
        live.getChildFragmentManager().beginTransaction().detach(replaysPage).commitNow();
        live.getChildFragmentManager().beginTransaction().attach(replaysPage).commitNow();
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        // page("3") is called anew inside the wait because the earlier list belonged to the
        // destroyed view; the adapter is checked first because the new list may not have one yet.
        waitFor(() -> page("3").getAdapter() != null && count(page("3")) == 3);

        // 小呆 follows 衣橱小美 and 老物件张: their lives and replays.
        tabs.getTabAt(3).select();
        RecyclerView followed = page("4");
        // Six rows come from the two followed anchors: four lives first, then two replays.
        waitFor(() -> count(followed) == 6);
        assertEquals(Arrays.asList("衣橱小美", "老物件张", "衣橱小美", "老物件张", "老物件张", "衣橱小美"),
                rowTexts(followed, R.id.tv_name));
        assertEquals(Arrays.asList("直播", "直播", "直播", "直播", "回播", "回播"), rowTexts(followed, R.id.tv_live_status));
        // Row 1 is a live row, so it opens the room screen for room 103 and not the video screen.
        followed.getChildAt(1).findViewById(R.id.root_view).performClick();
        assertEquals("103", room(shadowOf(main).getNextStartedActivity()).getRoomId());
    }

    @Test
    public void aLoadMoreThatFailsAsksForTheSamePageAgain() throws Exception {
        // 小呆 goes live nine times: each new live ends the one before, so there are 13 lives and 11 replays.
        String token = rule.server.issueToken(rule.server.findUser("phone", "13800000001"));
        // Nine new rooms push both the lives and the replays past one page of 10, so a load-more
        // is needed on each list.
        for (int i = 1; i <= 9; i++) {
            rule.api(token, "live/createRoom", "{\"title\":\"第" + i + "场\"}");
        }
        openLiveTab();
        RecyclerView recommended = page("1");
        waitFor(() -> count(recommended) == 10);
        // The failed pull must not advance the page: the good pull after it still brings rows 11
        // to 13.
        pullUpFailingOnce(recommended);
        waitFor(() -> count(recommended) == 13);

        ((TabLayout) live.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView replays = page("3");
        waitFor(() -> count(replays) == 10);
        // Replays hold 11, so the load-more brings exactly one row.
        pullUpFailingOnce(replays);
        waitFor(() -> count(replays) == 11);

        // Built without an intent; an empty search lists every live room, paged by 10 as on the
        // tab.
        LiveSearchActivity search = Robolectric.buildActivity(LiveSearchActivity.class).setup().get();
        RecyclerView found = search.findViewById(R.id.home_live_recycler);
        idleFor(100);
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> count(found) == 10);
        pullUpFailingOnce(found);
        waitFor(() -> count(found) == 13);
    }

    @Test
    public void listsLeftWhileTheirRepliesAreOnTheWayStayQuiet() throws Exception {
        openLiveTab();
        RecyclerView recommended = page("1");
        waitFor(() -> count(recommended) == 10);
        ((TabLayout) live.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView replays = page("3");
        // The tab is left at once: the list's header closes 500 ms after its reply, the replays' reply is on the way.
        controller.pause().stop().destroy();
        waitFor(() -> count(replays) == 3);
        // Lets the delayed header close fire after the destroy.
        idleFor(600);
    }

    @Test
    public void followedNeedsLogin() throws Exception {
        openLiveTab();
        ShadowToast.reset();
        ((TabLayout) live.getView().findViewById(R.id.tab_layout)).getTabAt(3).select();
        // With no token stored, the followed tab shows the login toast instead of loading.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The page stays empty, since no list was loaded.
        assertEquals(0, count(page("4")));
    }

    @Test
    public void searchFindsLiveRoomsByTitleAndARowOpensItsRoom() throws Exception {
        grantRoomPermissions();
        openLiveTab();
        // Clicking the search box on the tab starts LiveSearchActivity; that intent is then used
        // to build the screen.
        live.getView().findViewById(R.id.et_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveSearchActivity.class.getName(), intent.getComponent().getClassName());

        LiveSearchActivity search = Robolectric.buildActivity(LiveSearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.home_live_recycler);
        EditText input = search.findViewById(R.id.et_search);
        idleFor(100);
        // Opening the screen runs no search, so the list starts empty.
        assertEquals(0, count(list));

        // An empty search finds every live room, a page at a time.
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> count(list) == 10);
        idleFor(600);
        pullUp(list);
        waitFor(() -> count(list) == 12);
        assertEquals("潮玩盲盒开箱", rowTexts(list, R.id.tv_title).get(11));
        // Position 11, the last row of page 2, opens room 112.
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        assertEquals("112", room(shadowOf(search).getNextStartedActivity()).getRoomId());
        idleFor(600);

        // Live rooms only: the replay 旧书专场回看 is not found.
        input.setText("专场");
        search.findViewById(R.id.tv_search).performClick();
        // Only two live titles contain 专场; the replay with 专场 in its title is left out.
        waitFor(() -> count(list) == 2);
        assertEquals(Arrays.asList("春季新款女装二手专场", "二手手机专场"), rowTexts(list, R.id.tv_title));

        // The keyboard's search key ignores a blank text, and searches a trimmed one.
        idleFor(600);
        input.setText("  ");
        // The keyboard search with a blank text sends nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(600);
        // Still 2: the blank search left the earlier rows in place.
        assertEquals(2, count(list));
        input.setText(" 手机 ");
        // " 手机 " is searched as 手机, which matches one room.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(list) == 1);
        assertEquals("二手手机专场", rowTexts(list, R.id.tv_title).get(0));

        list.getChildAt(0).performClick();
        assertEquals("108", room(shadowOf(search).getNextStartedActivity()).getRoomId());
        // The close button finishes the search screen.
        search.findViewById(R.id.ll_close).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void goLiveOpensStartLiveOnlyForAVerifiedAnchor() throws Exception {
        openLiveTab();
        View goLive = live.getView().findViewById(R.id.live_top_right);
        ShadowToast.reset();
        // With no token stored, the go-live check stops at the login toast.
        goLive.performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        // 卖家老王's verification is under review: the verify page the server names, with the token.
        String token = useToken(rule, "13800000002");
        goLive.performClick();
        // The check goes through the server, so the wait polls; peek leaves the intent queued for
        // the get that follows.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent verify = shadowOf(main).getNextStartedActivity();
        assertEquals(TencentWebViewActivity.class.getName(), verify.getComponent().getClassName());
        // The URL comes from the server's answer, with the review status and the encoded token in
        // its query.
        assertEquals("https://shop.example/daihuo/h5/#/live/anchorVerify?confirmStatus=1&token=" + URLEncoder.encode(token),
                verify.getStringExtra("KEY_WEBURL"));

        // This user is a verified anchor, so the same button opens StartLiveActivity.
        useToken(rule, "13800000001");
        goLive.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(StartLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

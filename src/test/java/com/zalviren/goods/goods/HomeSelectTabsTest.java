/*
 * Drives MainActivity under Robolectric against ServerRule's local server, opening the Home or
 * Select tab and checking its category pager, its lists, the banner, the wish and publish dialogs
 * and the screens they launch. Every test enters through startOn, which taps a bottom tab and
 * waits for seven category tabs; page then moves the pager and waits until the child page's list
 * exists. Helpers reroute server endpoints to hold replies back or to answer with nothing, and
 * setting the goods.api property to port 1 of loopback makes requests fail. Waits poll with
 * waitFor, while idleFor moves the main looper's clock for delayed posts.
 */
package com.zalviren.goods.goods;

import static com.zalviren.goods.TestUtil.tap;
import static com.zalviren.goods.TestUtil.waitFor;
import static com.zalviren.goods.goods.GoodsTestSupport.click;
import static com.zalviren.goods.goods.GoodsTestSupport.idleFor;
import static com.zalviren.goods.goods.GoodsTestSupport.layout;
import static com.zalviren.goods.goods.GoodsTestSupport.pull;
import static com.zalviren.goods.goods.GoodsTestSupport.rows;
import static com.zalviren.goods.goods.GoodsTestSupport.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.category.CategoryActivity;
import com.zalviren.goods.module.gods.HomeFragment;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.search.ui.SearchActivity;
import com.zalviren.goods.module.select.ui.SelectFragment;
import com.zalviren.goods.server.ApiServer;
import com.zalviren.goods.server.GoodsApi;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Home and Select tabs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeSelectTabsTest {
    /**
     * A JUnit rule on an instance field, so each test method gets its own server, users and api
     * helper.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Kept so a test can take the activity through the rest of its lifecycle, as
     * selectListClosesAndKeepsItsPageWhenARequestFails does mid-refresh.
     */
    private ActivityController<MainActivity> controller;
    /**
     * web and started read the activities launched from this one.
     */
    private MainActivity main;

    /**
     * setup() takes the activity through create, start and resume; the tap then brings in the tab,
     * and the first fragment in the manager that is an instance of type is the one returned.
     */
    private Fragment startOn(Class<? extends Fragment> type, int tab) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tap(main.findViewById(tab));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                TabLayout tabs = fragment.getView().findViewById(R.id.tab_layout);
                // Seven is the number of category tabs the tests name, so once it is reached the
                // categories are in the tab layout before any page is asked for.
                waitFor(() -> tabs.getTabCount() == 7);
                return fragment;
            }
        }
        // Reached when the tap left no fragment of that type in the manager.
        throw new AssertionError(type + " not shown");
    }

    /** The list of a tab's category page, once the pager has made it. */
    private RecyclerView page(Fragment tab, int position) throws Exception {
        // Setting the item alone does not build the page; the pager makes it only when laid out,
        // hence the layout on every poll below.
        ViewPager pager = tab.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        // A one-slot array, since the lambda can only capture effectively final locals but has to
        // hand the fragment out.
        Fragment[] page = new Fragment[1];
        waitFor(() -> {
            layout(main.getWindow().getDecorView());
            // FragmentPagerAdapter tags each page it adds as android:switcher:<pager
            // id>:<position>, so this finds the page at position without reaching into the
            // adapter.
            page[0] = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
            return page[0] != null && page[0].getView() != null;
        });
        // The list sits inside a TwinklingRefreshLayout, which the tests reach through getParent()
        // to pull.
        return page[0].getView().findViewById(R.id.home_live_recycler);
    }

    private String web() throws Exception {
        // peek does not take the intent off the queue; getNextStartedActivity below does, so each
        // call to web reads the next launch, one after another.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TencentWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The page address travels in the KEY_WEBURL extra.
        return intent.getStringExtra("KEY_WEBURL");
    }

    /**
     * Does not wait, so it only fits launches made during the tap itself; with nothing launched
     * the intent is null and getComponent throws.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The user's collect of the goods titled so, as the server keeps it. */
    private String collect(String token, String title) throws Exception {
        // Asks the server directly with the user's token, filtered by title, and reads the first
        // match; the tests expect "1" once collected and "0" after a second tap.
        return rule.api(token, "goods/list", "{\"title\":\"" + title + "\"}").getAsJsonArray("list").get(0)
                .getAsJsonObject().get("collect").getAsString();
    }

    /** Holds the server's answers on endpoint until the returned latch is counted down (a slow network). */
    private CountDownLatch later(String endpoint) {
        CountDownLatch go = new CountDownLatch(1);
        // The existing handler is read from the server's private endpoints map so the wrapper can
        // still answer with the real reply.
        ApiServer.Endpoint real = ReflectionHelpers.<Map<String, ApiServer.Endpoint>>getField(rule.server, "endpoints").get(endpoint);
        // The wrapper runs on the server's thread, so only that endpoint's reply is held and the
        // app's main thread keeps running.
        rule.server.route(endpoint, call -> {
            try {
                // Waits at most 60 seconds, after which the real answer goes out anyway.
                go.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, then answers as usual.
                Thread.currentThread().interrupt();
            }
            return real.handle(call);
        });
        return go;
    }

    /** Lets the replies on their way (network, worker threads) arrive for a second. */
    private static void settle() throws Exception {
        // Wall-clock time rather than the looper's, because the replies come over real sockets and
        // worker threads.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Whether the refresh header and the load-more footer are closed, after 100 ms more of the clock. */
    private static boolean closed(TwinklingRefreshLayout layout) {
        // Each call moves the clock 100 ms, so polling it in waitFor lets the close animation and
        // the delayed header close run; child 0 is the header, 1 the content (as pull uses it), 2
        // the footer.
        idleFor(100);
        return layout.getChildAt(0).getLayoutParams().height == 0 && layout.getChildAt(2).getVisibility() == View.GONE;
    }

    /** Has the server answer endpoint with no data, and returns the pages asked for. */
    private List<String> answerNothing(String endpoint) {
        // Synchronized because the handler adds from the server's thread while the test reads on
        // the main one; entries keep the order the requests arrived in.
        List<String> pages = Collections.synchronizedList(new ArrayList<>());
        rule.server.route(endpoint, call -> {
            pages.add(call.param("page"));
            // A null answer is the reply without data these tests need.
            return null;
        });
        return pages;
    }

    /** Refreshes once and loads more twice. */
    private static void refreshAndLoadMoreTwice(TwinklingRefreshLayout layout) throws Exception {
        // One pull down then two up, each waited until the header and footer are closed, so the
        // next drag starts from rest; with empty replies the pages asked are 1, 2 and 2 again,
        // since an empty load-more does not move the page on.
        for (boolean up : new boolean[]{false, true, true}) {
            pull(layout, up);
            waitFor(() -> closed(layout));
        }
    }

    @Test
    public void homePagesLoadByCategoryAndPageToTheEnd() throws Exception {
        Fragment home = startOn(HomeFragment.class, R.id.tab_home);
        TabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The tab titles in order, from the categories the server gives.
        assertEquals(asList("推荐", "热门", "上新", "服装", "数码", "家居", "食品"), titles);

        RecyclerView recommended = page(home, 0);
        // The recommended page holds seven goods, all of them in its first page.
        waitFor(() -> rows(recommended).size() == 7);
        // 600 ms lets the header's 500 ms delayed close run before the next pull.
        idleFor(600);
        pull((TwinklingRefreshLayout) recommended.getParent(), true);
        // With all seven already shown, a load-more gets no more rows and only the end toast.
        waitFor(() -> "当前数据已经全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rows(recommended).size());

        // 热门: the 21 goods of type 0 by popularity, 10 a page.
        RecyclerView hot = page(home, 1);
        // The first page is 10 rows, headed by the most popular goods.
        waitFor(() -> rows(hot).size() == 10);
        assertEquals("不粘炒锅32cm", texts(hot, R.id.tv_title).get(0));
        // 21 goods at 10 a page: the first load-more gives 20 rows, the second the last 1, for 21.
        for (int size : new int[]{20, 21}) {
            idleFor(600);
            pull((TwinklingRefreshLayout) hot.getParent(), true);
            waitFor(() -> rows(hot).size() == size);
        }
        idleFor(600);
        // A pull down refreshes from page 1, replacing the 21 rows with the first 10.
        pull((TwinklingRefreshLayout) hot.getParent(), false);
        waitFor(() -> rows(hot).size() == 10);
    }

    @Test
    public void collectOnAHomeRowAfterLoadMoreIsThatRowsGoods() throws Exception {
        // The token lets collect read the same user's state straight from the server.
        String token = rule.login("13800000002");
        RecyclerView hot = page(startOn(HomeFragment.class, R.id.tab_home), 1);
        waitFor(() -> rows(hot).size() == 10);
        idleFor(600);
        pull((TwinklingRefreshLayout) hot.getParent(), true);
        waitFor(() -> rows(hot).size() == 20);
        // Row 15 came with page 2 (rows 10 to 19), so this checks that a row added by load-more
        // acts on its own goods.
        String title = texts(hot, R.id.tv_title).get(15);
        // Taken before the click because rows() lays the list out again; this same view is watched
        // for the new label.
        TextView label = rows(hot).get(15).findViewById(R.id.tv_shoucan);
        click(hot, 15, R.id.ll_shoucan);
        waitFor(() -> label.getText().toString().equals("已收藏"));
        // The server, not only the label, holds the collect.
        assertEquals("1", collect(token, title));

        // A second tap takes it back.
        ((View) label.getParent()).performClick();
        waitFor(() -> label.getText().toString().equals("收藏"));
        assertEquals("0", collect(token, title));
    }

    @Test
    public void bannerTurnsByItselfAndOpensItsLink() throws Exception {
        Fragment home = startOn(HomeFragment.class, R.id.tab_home);
        // ConvenientBanner keeps its ViewPager as its first child.
        ConvenientBanner banner = home.getView().findViewById(R.id.convenientBanner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Polls with a layout each time because the banner's pages appear only once laid out.
        waitFor(() -> {
            layout(main.getWindow().getDecorView());
            return pager.getAdapter() != null && pager.getChildCount() > 0;
        });
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Three seconds of looper time turn the banner exactly one page on its own.
        idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        layout(main.getWindow().getDecorView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager's LayoutParams keep each child's adapter position in a field the test
            // reads reflectively, so every laid-out page is checked against the link for its own
            // position.
            int position = ReflectionHelpers.getField(page.getLayoutParams(), "position");
            page.performClick();
            // The links follow the adapter positions in order, 0 to 2.
            assertEquals("https://shop.example/mall//h5/#/activity/" + asList("spring", "digital", "home").get(position), web());
        }
    }

    @Test
    public void wishDialogTakesATagOrTypedWishAndSavesIt() throws Exception {
        Fragment home = startOn(HomeFragment.class, R.id.tab_home);
        // The wish dialog opens from the left control on Home's top bar.
        tap(home.getView().findViewById(R.id.home_ll_left));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TagFlowLayout tags = dialog.findViewById(R.id.wish_flowlayout);
        EditText input = dialog.findViewById(R.id.et_input);
        // The five tags come from the server after the dialog opens.
        waitFor(() -> tags.getChildCount() == 5);
        // Tapping a tag copies its text into the input.
        tags.getChildAt(1).performClick();
        assertEquals("实木书桌", input.getText().toString());

        // Input of spaces alone counts as empty: the toast shows, the dialog stays open and
        // nothing reaches the server.
        input.setText("  ");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "请输入您的愿望".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(GoodsApi.wishes(rule.server).isEmpty());

        // Real text is saved, the success toast shows and the dialog closes.
        input.setText("二手吉他");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("二手吉他", GoodsApi.wishes(rule.server).get(0).get("desc").getAsString());
    }

    @Test
    public void homePublishSearchAndCategories() throws Exception {
        Fragment home = startOn(HomeFragment.class, R.id.tab_home);
        // The url-encoded token the app puts on the release pages.
        String token = UserHelper.getUrlencodeToken();
        // 代选 (type 1) asks first.
        tap(home.getView().findViewById(R.id.home_top_right));
        // Only the type 1 choice asks first, in an AlertDialog; its positive button goes on to the
        // release page, while the type 0 choice below opens its page at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_publish_daixuan).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("本平台仅支持有售后服务的卖家进行发布",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://shop.example/mall//h5/#/goods/release?type=1&token=" + token, web());
        tap(home.getView().findViewById(R.id.home_top_right));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_publish_huoyuan).performClick();
        assertEquals("https://shop.example/mall//h5/#/goods/release?type=0&token=" + token, web());

        tap(home.getView().findViewById(R.id.et_search));
        // Home hands type "0" to search and to categories; Select hands "1", as its own test
        // checks.
        assertEquals("0", started(SearchActivity.class).getStringExtra("type"));
        tap(home.getView().findViewById(R.id.ll_fenlei));
        assertEquals("0", started(CategoryActivity.class).getStringExtra("type"));
    }

    @Test
    public void selectPagesShowAGridOfTheSelectedGoods() throws Exception {
        Fragment select = startOn(SelectFragment.class, R.id.tab_select);
        RecyclerView recommended = page(select, 0);
        // The Select recommended page holds four goods.
        waitFor(() -> rows(recommended).size() == 4);
        View first = rows(recommended).get(0);
        TextView market = first.findViewById(R.id.tv_price);
        // The market price is shown with a currency sign and struck through, as the paint flag bit
        // shows.
        assertTrue(market.getText().toString().startsWith("￥"));
        assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        idleFor(600);
        pull((TwinklingRefreshLayout) recommended.getParent(), true);
        // All four fit in one page, so a load-more gives only the end toast.
        waitFor(() -> "当前数据已经全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));

        click(recommended, 0, R.id.ll_root_view);
        // Select's detail pages open on a host other than Home's release pages.
        assertTrue(web().startsWith("https://app.example/daihuo//h5/#/goods/detail?id="));

        tap(select.getView().findViewById(R.id.select_top_right));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_publish_daixuan).performClick();
        assertEquals("https://app.example/daihuo//h5/#/goods/release?type=1&token=" + UserHelper.getUrlencodeToken(), web());
        tap(select.getView().findViewById(R.id.et_search));
        assertEquals("1", started(SearchActivity.class).getStringExtra("type"));
        tap(select.getView().findViewById(R.id.ll_fenlei));
        assertEquals("1", started(CategoryActivity.class).getStringExtra("type"));
    }

    @Test
    public void leavingBeforeTheCategoriesArrive() throws Exception {
        // The categories are held so the activity goes all the way to destroyed before they
        // arrive.
        CountDownLatch categories = later("catalog/index");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        categories.countDown();
        // No assertions: the test checks that the late reply, arriving during the second settle
        // waits, raises nothing.
        settle();
    }

    @Test
    public void wishDialogClosedBeforeItsRepliesArrive() throws Exception {
        Fragment home = startOn(HomeFragment.class, R.id.tab_home);
        // The wish tags are held so the close below comes before they arrive.
        CountDownLatch wishList = later("goods/wishList");
        tap(home.getView().findViewById(R.id.home_ll_left));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_close));
        wishList.countDown();
        settle();

        // A wish sent just before closing is saved, and that is shown.
        CountDownLatch save = later("goods/saveWish");
        tap(home.getView().findViewById(R.id.home_ll_left));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("二手吉他");
        // The save is sent while its reply is held, and the dialog is closed before it lands.
        dialog.findViewById(R.id.btn_ok).performClick();
        tap(dialog.findViewById(R.id.ll_close));
        save.countDown();
        // The toast still shows after the dialog has closed.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("二手吉他", GoodsApi.wishes(rule.server).get(0).get("desc").getAsString());
    }

    @Test
    public void homeListClosesAndKeepsItsPageWhenARequestFails() throws Exception {
        RecyclerView hot = page(startOn(HomeFragment.class, R.id.tab_home), 1);
        waitFor(() -> rows(hot).size() == 10);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) hot.getParent();
        // Lets the first load finish and close before any pull.
        waitFor(() -> closed(refresh));
        // A load-more that fails on the network: the next one asks for page 2 again.
        System.setProperty("goods.api", "http://127.0.0.1:1");
        pull(refresh, true);
        waitFor(() -> closed(refresh));
        // Pointed back at the test server for the retry.
        System.setProperty("goods.api", rule.server.origin());
        pull(refresh, true);
        // 20 rows, not 30, so the retry asked for page 2 and the failed load-more did not move the
        // page on.
        waitFor(() -> rows(hot).size() == 20);

        // Replies without data close the header and footer, and page 2 is asked again.
        List<String> pages = answerNothing("goods/hyIndex");
        // answerNothing replaces the endpoint; the wait makes sure the header and footer are
        // closed before the three pulls.
        waitFor(() -> closed(refresh));
        refreshAndLoadMoreTwice(refresh);
        assertEquals(asList("1", "2", "2"), pages);
    }

    @Test
    public void selectListClosesAndKeepsItsPageWhenARequestFails() throws Exception {
        RecyclerView recommended = page(startOn(SelectFragment.class, R.id.tab_select), 0);
        waitFor(() -> rows(recommended).size() == 4);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) recommended.getParent();
        waitFor(() -> closed(refresh));
        // The same check on the Select list's endpoint.
        List<String> pages = answerNothing("goods/jxIndex");
        refreshAndLoadMoreTwice(refresh);
        assertEquals(asList("1", "2", "2"), pages);

        // Leaving the app while a refresh is on its way.
        System.setProperty("goods.api", "http://127.0.0.1:1");
        // A refresh to the unreachable address, then the activity is destroyed before the failure
        // comes back.
        pull(refresh, false);
        controller.pause().stop().destroy();
        // The connection-failure toast still shows after the screen is gone.
        waitFor(() -> "服务器连接失败，请稍后再试或联系客服".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the header's delayed close on the destroyed screen; the test passes if nothing
        // throws.
        idleFor(600);
    }
}

/*
 * Robolectric tests drive the category screen, the search screen and the two goods list screens
 * against the rule's local server, and check the rows, toasts, dialogs and intents they produce.
 * Each screen is built through start, which packs alternating key and value extras into the
 * intent. The list screens get a reply fetched beforehand with rule.api as their json extra. Loads
 * are awaited with waitFor on view or toast state, while idleFor gives refresh headers and footers
 * time to close before the next pull. Popup helpers read the application's latest popup window, so
 * they see the one the preceding tap opened.
 */
package com.zalviren.goods.goods;

import static com.zalviren.goods.TestUtil.tap;
import static com.zalviren.goods.TestUtil.waitFor;
import static com.zalviren.goods.goods.GoodsTestSupport.click;
import static com.zalviren.goods.goods.GoodsTestSupport.idleFor;
import static com.zalviren.goods.goods.GoodsTestSupport.pull;
import static com.zalviren.goods.goods.GoodsTestSupport.rows;
import static com.zalviren.goods.goods.GoodsTestSupport.frames;
import static com.zalviren.goods.goods.GoodsTestSupport.text;
import static com.zalviren.goods.goods.GoodsTestSupport.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.category.CategoryActivity;
import com.zalviren.goods.module.gods.GoodsListActivity;
import com.zalviren.goods.module.main.fragment.video.ui.VideoActivity;
import com.zalviren.goods.module.search.ui.SearchActivity;
import com.zalviren.goods.module.search.ui.SearchListActivity;
import com.zalviren.goods.utils.Settings;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.zhy.view.flowlayout.TagFlowLayout;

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

/** Categories, search and the goods lists with their filters. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListsTest {
    /**
     * The rule owns the local server, whose routes a test can replace, and gives api for fetching
     * a reply, login, and the server origin that failingPull restores.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Extras come in key and value pairs, so an odd count throws on extras[i + 1];
     * start(CategoryActivity.class, "type", "0") puts the single extra type=0.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the screen through create, start and resume, so the returned activity has
        // already sent its first requests.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The goods list of a sub category as CategoryActivity opens it. */
    private GoodsListActivity goodsList(String categoryId, String title) throws Exception {
        // The body is built by plain concatenation, so categoryId goes in unescaped; the reply
        // becomes the json extra the list renders as its first page.
        String json = rule.api(null, "goods/list", "{\"categoryId\":\"" + categoryId + "\",\"type\":\"0\"}").toString();
        return start(GoodsListActivity.class, "json", json, "type", "0", "title", title);
    }

    /**
     * Waits until a launch is recorded, then takes it off the queue, so the next call checks the
     * launch after it.
     */
    private static Intent next(Activity activity, Class<?> screen) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Comparing class names makes a launch of the wrong screen fail here rather than in a
        // later extra lookup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView popupList(int id) {
        // Returns null if the popup shown has no view with this id, and the next row lookup then
        // fails.
        return popup().findViewById(id);
    }

    private static View popup() {
        // The latest popup is the one opened by the tap just before, so this is only valid after
        // such a tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Picks a county from the area popup: the province and city by row, the county by name. */
    private static void county(Activity activity, int province, int city, String county) throws Exception {
        tap(activity.findViewById(R.id.ll_area));
        click(popupList(R.id.ry_province), province, R.id.ll_area);
        // Province rows load their cities after the click, so this waits until row index city
        // exists; for city 0 one row is enough.
        waitFor(() -> rows(popupList(R.id.ry_city)).size() > city);
        click(popupList(R.id.ry_city), city, R.id.ll_area);
        // Counties are matched by name because the test knows the name, not the row; the wait
        // guarantees indexOf is not -1 below.
        waitFor(() -> texts(popupList(R.id.ry_address), R.id.tv_search).contains(county));
        click(popupList(R.id.ry_address), texts(popupList(R.id.ry_address), R.id.tv_search).indexOf(county), R.id.ll_area);
    }

    /** Pulls the list down and waits until the reply is shown and the header has closed. */
    private static void refreshed(Activity activity) throws Exception {
        // false pulls down, which refreshes. The dialog check waits for the request to finish, and
        // the 600 ms idle lets the header close so a later pull is not ignored.
        pull(activity.findViewById(R.id.refresh_layout), false);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idleFor(600);
    }

    @Test
    public void categoriesOpenTheGoodsOfASubCategory() throws Exception {
        // With type 0 the first left entry is selected on open, and its groups fill the right
        // pane.
        CategoryActivity activity = start(CategoryActivity.class, "type", "0");
        RecyclerView left = activity.findViewById(R.id.left_recycler);
        RecyclerView right = activity.findViewById(R.id.right_recycler);
        // Two group names on the right mean the first category's groups have arrived.
        waitFor(() -> texts(right, R.id.item_right_category_name_tv).size() == 2);
        assertEquals(asList("服装", "数码", "家居", "食品"), texts(left, R.id.item_left_tv_name));
        assertEquals(asList("男装", "女装"), texts(right, R.id.item_right_category_name_tv));

        // 家居: its group without sub categories (卧室) is left out; 炒锅 has one goods of type 0.
        click(left, 2, 0);
        waitFor(() -> texts(right, R.id.item_right_category_name_tv).equals(asList("厨房")));
        // child_rv is the nested list of sub categories inside the first group row; its row 0 is
        // the sub category tapped.
        click(rows(right).get(0).findViewById(R.id.child_rv), 0, R.id.root_view);
        Intent list = next(activity, GoodsListActivity.class);
        assertEquals("炒锅", list.getStringExtra("title"));
        assertEquals("0", list.getStringExtra("type"));
        // The list screen gets the goods already fetched rather than fetching them itself, so the
        // json extra must hold this goods.
        assertTrue(list.getStringExtra("json").contains("不粘炒锅32cm"));

        // 食品 -> 坚果 has none.
        click(left, 3, 0);
        waitFor(() -> texts(right, R.id.item_right_category_name_tv).equals(asList("零食")));
        click(rows(right).get(0).findViewById(R.id.child_rv), 0, R.id.root_view);
        // An empty sub category only shows a toast.
        waitFor(() -> "当前分类下无商品".equals(ShadowToast.getTextOfLatestToast()));
        // Null proves nothing was launched, since next already took the earlier launch off the
        // queue.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // 数码 -> 手机: the list's own refresh keeps the category (not every goods named 手机).
        click(left, 1, 0);
        waitFor(() -> texts(right, R.id.item_right_category_name_tv).equals(asList("手机", "电脑")));
        click(rows(right).get(0).findViewById(R.id.child_rv), 0, R.id.root_view);
        // The intent the category screen sent is used as is, so this list starts exactly as the
        // app would start it.
        GoodsListActivity phones = Robolectric.buildActivity(GoodsListActivity.class, next(activity, GoodsListActivity.class))
                .setup().get();
        RecyclerView goods = phones.findViewById(R.id.ry_search_list);
        assertEquals(asList("二手智能手机 128G"), texts(goods, R.id.tv_title));
        // Keeping the current dialog lets the wait below tell the refresh's own dialog from an
        // older one that is already closed.
        Dialog before = ShadowDialog.getLatestDialog();
        pull(phones.findViewById(R.id.refresh_layout), false);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(asList("二手智能手机 128G"), texts(goods, R.id.tv_title));

        // A server with no categories: both panes stay empty.
        rule.server.route("catalog/index", call -> new JsonParser().parse("{\"categoryList\":[]}"));
        CategoryActivity none = start(CategoryActivity.class, "type", "0");
        // The left pane is checked only once the loading dialog has closed, so an empty pane is
        // not just unfilled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows(none.findViewById(R.id.left_recycler)).size());
    }

    @Test
    public void goodsListPagesSortsAndFilters() throws Exception {
        // This stored location is the city the area popup offers as located, checked at its end.
        Settings.setString("current_location", "{\"city\":\"北京市\"}");
        GoodsListActivity activity = goodsList("11", "T恤");
        RecyclerView list = activity.findViewById(R.id.ry_search_list);
        TwinklingRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        assertEquals("T恤", text(activity.getWindow().getDecorView(), R.id.tv_title));
        // The first page holds 10 rows; one pull up brings 12, so page 2 holds 2.
        assertEquals(10, rows(list).size());
        pull(refresh, true);
        waitFor(() -> rows(list).size() == 12);
        idleFor(600);
        pull(refresh, true);
        // A pull up past the last page shows this toast and adds no rows, as the count of 12
        // confirms.
        waitFor(() -> "当前数据已经全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(600);
        assertEquals(12, rows(list).size());

        tap(activity.findViewById(R.id.ll_zonghepaixu));
        // Row 1 of the sort popup is 价格从低到高, the label checked below.
        click(popupList(R.id.ry_search_list), 1, R.id.rl_select);
        // The wait ends when the cheapest price, 12.00, is first.
        waitFor(() -> texts(list, R.id.tv_discount_price).get(0).equals("12.00"));
        List<String> prices = texts(list, R.id.tv_discount_price);
        List<String> sorted = new ArrayList<>(prices);
        // Prices are compared as numbers, so "9.00" comes before "12.00"; a text that is not a
        // number throws here.
        sorted.sort((a, b) -> Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
        assertEquals(sorted, prices);
        assertEquals("价格从低到高", text(activity.findViewById(R.id.ll_menu), R.id.tv_select1));

        // Area: 浙江省 / 杭州市 / 余杭区.
        tap(activity.findViewById(R.id.ll_area));
        // Row 0 of the province list is 浙江省 and row 0 of its cities is 杭州市, which has two
        // counties.
        click(popupList(R.id.ry_province), 0, R.id.ll_area);
        waitFor(() -> rows(popupList(R.id.ry_city)).size() == 2);
        click(popupList(R.id.ry_city), 0, R.id.ll_area);
        waitFor(() -> texts(popupList(R.id.ry_address), R.id.tv_search).equals(asList("西湖区", "余杭区")));
        // Row 1 is 余杭区, the second county listed.
        click(popupList(R.id.ry_address), 1, R.id.ll_area);
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("速干运动T恤", "重磅纯色T恤")));
        assertEquals("余杭区", text(activity.findViewById(R.id.ll_menu), R.id.tv_select2));
        // Both goods left carry their city, not the county picked, in tv_locaion.
        assertEquals(asList("杭州市", "杭州市"), texts(list, R.id.tv_locaion));

        // The drawer (opened by a swipe from the edge): 包邮 and 正品 find none; 重置 then 确定 drops them, the area stays.
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        // The drawer is opened directly, because a swipe is not simulated here.
        drawer.openDrawer(activity.findViewById(R.id.rl_menu));
        tap(activity.findViewById(R.id.btn_baoyou));
        tap(activity.findViewById(R.id.btn_genuine_shop));
        tap(activity.findViewById(R.id.tv_ok));
        // With 包邮 and 正品 together no goods of the area match.
        waitFor(() -> rows(list).isEmpty());
        tap(activity.findViewById(R.id.tv_reset));
        tap(activity.findViewById(R.id.tv_ok));
        // 重置 clears the drawer's choices but keeps the area, so the 余杭区 pair comes back.
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("速干运动T恤", "重磅纯色T恤")));
        // 商议, 20 to 35.
        tap(activity.findViewById(R.id.btn_shangyi));
        ((EditText) activity.findViewById(R.id.et_price_start)).setText("20");
        ((EditText) activity.findViewById(R.id.et_price_end)).setText("35");
        // 确定 sends 商议 with the price range 20 to 35, together with the area.
        tap(activity.findViewById(R.id.tv_ok));
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("重磅纯色T恤")));
        // 33.00 lies within 20 to 35.
        assertEquals("33.00", texts(list, R.id.tv_discount_price).get(0));

        // The located city: none there with these filters.
        tap(activity.findViewById(R.id.ll_area));
        assertEquals("北京市", text(popup(), R.id.tv_location));
        // Choosing the located city replaces 余杭区 as the area while the drawer filters stay.
        popup().findViewById(R.id.ll_location).performClick();
        // No goods there match, so the screen shows this toast and an empty list, and the menu
        // still reads 北京市.
        waitFor(() -> "当前该区域没有可售卖的商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("北京市", text(activity.findViewById(R.id.ll_menu), R.id.tv_select2));
        assertEquals(0, rows(list).size());
    }

    @Test
    public void goodsRowShowsTimeLeftAndOpensDetailVideoAndPictures() throws Exception {
        GoodsListActivity activity = goodsList("11", "T恤");
        RecyclerView list = activity.findViewById(R.id.ry_search_list);
        // The first row, 刺绣小标T恤, has 22 days left; 复古水洗T恤 was taken off a day ago; 速干运动T恤 has a video.
        View first = rows(list).get(0);
        // The short idle lets the rows' time texts fill in before they are read.
        idleFor(100);
        assertEquals("刺绣小标T恤", text(first, R.id.tv_title));
        // Only days and hours are compared because the rest changes with the clock; the actual
        // text is the message on failure.
        assertTrue(text(first, R.id.tv_time), text(first, R.id.tv_time).startsWith("离下架:21天23小时"));
        assertEquals("库存383件", text(first, R.id.tv_inventory));
        assertEquals("深圳市", text(first, R.id.tv_locaion));
        List<View> rows = rows(list);
        List<String> titles = texts(list, R.id.tv_title);
        // Rows are found by title, so the check holds whatever order the server uses.
        assertEquals("已下架", text(rows.get(titles.indexOf("复古水洗T恤")), R.id.tv_time));

        first.findViewById(R.id.ll_root_view).performClick();
        Intent detail = next(activity, com.zalviren.goods.web.ui.TencentWebViewActivity.class);
        // The detail page opens in the web screen, with the URL-encoded token of the current user
        // appended to the goods id 1010.
        assertEquals("https://shop.example/daihuo//h5/#/goods/detail?id=1010&token=" + UserHelper.getUrlencodeToken(),
                detail.getStringExtra("KEY_WEBURL"));

        RecyclerView pictures = rows.get(titles.indexOf("速干运动T恤")).findViewById(R.id.ry_gods_list);
        // The play mark shows on the first picture of a goods that has a video.
        assertEquals(View.VISIBLE, rows(pictures).get(0).findViewById(R.id.iv_play).getVisibility());
        // Picture 0 of such a goods opens the video player with the goods' video, cover and title,
        // not a preview.
        click(pictures, 0, 0);
        Intent video = next(activity, VideoActivity.class);
        assertEquals("http://video.goods.example/goods/1002.mp4", video.getStringExtra("video_url"));
        assertEquals("http://img.goods.example/goods/1002_1.jpg", video.getStringExtra("cover"));
        assertEquals("速干运动T恤", video.getStringExtra("title"));
        click(pictures, 2, 0);
        // Any other picture opens the preview at its own index: the third picture gives position
        // 2.
        assertEquals(2, next(activity, PicturePreviewActivity.class).getIntExtra(PictureConfig.EXTRA_POSITION, -1));

        // A goods without title or description: its row shows none, not those of the goods the row showed before.
        JsonObject page = rule.api(null, "goods/list", "{\"title\":\"T恤\",\"type\":\"0\"}");
        // The first goods of this reply is the one made blank.
        JsonObject blank = page.getAsJsonArray("list").get(0).getAsJsonObject();
        blank.addProperty("title", "");
        blank.addProperty("desc", "");
        // Every later goods/list call now returns this edited reply.
        rule.server.route("goods/list", call -> page);
        refreshed(activity);
        // The row that showed a titled goods before the refresh must be emptied, not keep its old
        // texts.
        assertEquals("", texts(list, R.id.tv_title).get(0));
        assertEquals("", texts(list, R.id.tv_content).get(0));
    }

    @Test
    public void sortAndAreaKeepTheOtherFilters() throws Exception {
        Settings.setString("current_location", "{\"city\":\"杭州市\"}");
        // The same checks run on the category list and then on the search results list.
        keepsFilters(goodsList("11", "T恤"));
        String json = rule.api(null, "goods/list", "{\"title\":\"T恤\",\"type\":\"0\"}").toString();
        keepsFilters(start(SearchListActivity.class, "json", json, "type", "0", "title", "T恤"));
    }

    /** 综合排序 keeps the title and type; the located city replaces a county picked before, and a county the city. */
    private void keepsFilters(Activity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.ry_search_list);
        tap(activity.findViewById(R.id.ll_zonghepaixu));
        // Row 0 of the sort popup is 综合排序.
        click(popupList(R.id.ry_search_list), 0, R.id.rl_select);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("刺绣小标T恤", texts(list, R.id.tv_title).get(0));

        // Province row 0, city row 0, then 西湖区.
        county(activity, 0, 0, "西湖区");
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("冰丝透气T恤", "纯棉圆领T恤")));
        tap(activity.findViewById(R.id.ll_area));
        // The located city, 杭州市 here, replaces the county and brings back all four goods of that
        // city.
        popup().findViewById(R.id.ll_location).performClick();
        List<String> hangzhou = asList("重磅纯色T恤", "速干运动T恤", "冰丝透气T恤", "纯棉圆领T恤");
        waitFor(() -> texts(list, R.id.tv_title).equals(hangzhou));
        // A pull down must keep the located city rather than fall back to the county.
        refreshed(activity);
        assertEquals(hangzhou, texts(list, R.id.tv_title));
        // Row 1 of the provinces, then its first city, then 天河区: the county replaces the located
        // city.
        county(activity, 1, 0, "天河区");
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("亨利领T恤", "印花短袖T恤")));
        refreshed(activity);
        assertEquals(asList("亨利领T恤", "印花短袖T恤"), texts(list, R.id.tv_title));
    }

    @Test
    public void aFailedRefreshOrLoadMoreCanBeTriedAgain() throws Exception {
        // Both list screens must recover the same way.
        failAndRetry(goodsList("11", "T恤"));
        String json = rule.api(null, "goods/list", "{\"title\":\"T恤\",\"type\":\"0\"}").toString();
        failAndRetry(start(SearchListActivity.class, "json", json, "type", "0", "title", "T恤"));
    }

    /** A pull down and then a pull up fail; the next pull up brings page 2. */
    private void failAndRetry(Activity activity) throws Exception {
        TwinklingRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        RecyclerView list = activity.findViewById(R.id.ry_search_list);
        // A failed pull down followed by a failed pull up.
        failingPull(refresh, false);
        failingPull(refresh, true);
        // After those failures, the next pull up still asks for page 2.
        pull(refresh, true);
        waitFor(() -> rows(list).size() == 12);
        // A failed refresh leaves both pages shown: the next pull up finds no more.
        idleFor(600);
        failingPull(refresh, false);
        // Earlier toasts are cleared so the wait below only matches a toast this pull up shows.
        ShadowToast.reset();
        pull(refresh, true);
        waitFor(() -> "当前数据已经全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh did not drop page 2, so both pages stay and a pull up finds no more.
        assertEquals(12, rows(list).size());
    }

    /** Pulls with the server out of reach and waits for the error shown. */
    private void failingPull(TwinklingRefreshLayout refresh, boolean up) throws Exception {
        // Pointing goods.api at port 1 on loopback makes the request fail, since nothing is
        // expected to listen there.
        System.setProperty("goods.api", "http://127.0.0.1:1");
        // The count taken before the pull lets the wait detect the error toast this pull adds.
        int toasts = ShadowToast.shownToastCount();
        pull(refresh, up);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Restores the server address so later requests reach the rule's server again.
        System.setProperty("goods.api", rule.server.origin());
    }

    @Test
    public void collectOnTheListsIsTheUsersAndNeedsLogin() throws Exception {
        rule.login("13800000001");
        GoodsListActivity activity = goodsList("12", "衬衫");
        RecyclerView list = activity.findViewById(R.id.ry_search_list);
        idleFor(100);
        assertEquals("收藏", texts(list, R.id.tv_shoucan).get(0));
        click(list, 0, R.id.ll_shoucan);
        waitFor(() -> texts(list, R.id.tv_shoucan).get(0).equals("已收藏"));
        // Asking the server with the user's token shows the collect flag is stored for this user:
        // "1" after collecting.
        assertEquals("1", rule.api(Settings.getString("token", ""), "goods/list", "{\"title\":\"商务长袖衬衫\"}")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("collect").getAsString());
        // A second tap on the same row undoes the collect.
        click(list, 0, R.id.ll_shoucan);
        waitFor(() -> texts(list, R.id.tv_shoucan).get(0).equals("收藏"));

        // Logged out, on the search results: the server asks for a login.
        Settings.setString("token", "");
        String json = rule.api(null, "goods/list", "{\"title\":\"衬衫\",\"type\":\"0\"}").toString();
        SearchListActivity results = start(SearchListActivity.class, "json", json, "type", "0", "title", "衬衫");
        click(results.findViewById(R.id.ry_search_list), 0, R.id.ll_shoucan);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchByBoxKeyAndTagKeepsTheHistory() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", "0")).setup();
        SearchActivity activity = controller.get();
        TagFlowLayout hot = activity.findViewById(R.id.hot_flowlayout);
        EditText box = activity.findViewById(R.id.et_search);
        // The hot tags load from the server; five children mean they have arrived.
        waitFor(() -> hot.getChildCount() == 5);
        // The history block is hidden while there is no stored history.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_history).getVisibility());

        tap(activity.findViewById(R.id.tv_search));
        // A blank box makes no search.
        waitFor(() -> "搜索内容不能为空".equals(ShadowToast.getTextOfLatestToast()));

        box.setText("手机");
        tap(activity.findViewById(R.id.tv_search));
        Intent results = next(activity, SearchListActivity.class);
        assertEquals("手机", results.getStringExtra("title"));
        assertEquals("0", results.getStringExtra("type"));
        // The search screen fetches the results itself and hands them to the results screen as the
        // json extra.
        assertTrue(results.getStringExtra("json").contains("二手智能手机 128G"));

        box.setText("不存在的宝贝");
        // The keyboard search action searches just as the button does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search without results only shows a toast, yet it is still kept in the history.
        waitFor(() -> "当前搜索无数据".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping a hot tag searches its text, 炒锅, and also writes it into the box.
        hot.getChildAt(4).performClick();
        assertEquals("炒锅", next(activity, SearchListActivity.class).getStringExtra("title"));
        assertEquals("炒锅", box.getText().toString());

        // Leaving the screen saves the searches typed (not the tags tapped).
        controller.pause();
        assertEquals("[\"手机\",\"不存在的宝贝\"]", Settings.getString("HISTORY_LIST", ""));
        // Resuming shows the saved history, one tag for each saved search.
        controller.resume();
        TagFlowLayout history = activity.findViewById(R.id.history_flowlayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_history).getVisibility());
        assertEquals(2, history.getChildCount());
        history.getChildAt(0).performClick();
        assertEquals("手机", next(activity, SearchListActivity.class).getStringExtra("title"));

        // Clearing hides the history block, and the next pause saves an empty list.
        tap(activity.findViewById(R.id.tv_clear));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_history).getVisibility());
        controller.pause();
        assertEquals("[]", Settings.getString("HISTORY_LIST", ""));
    }

    @Test
    public void searchResultsSearchAgainAndFilterFromTheirDrawer() throws Exception {
        // The results screen opens on the reply for 手机, as the search screen sends it.
        String json = rule.api(null, "goods/list", "{\"title\":\"手机\",\"type\":\"0\"}").toString();
        SearchListActivity activity = start(SearchListActivity.class, "json", json, "type", "0", "title", "手机");
        RecyclerView list = activity.findViewById(R.id.ry_search_list);
        assertEquals(asList("二手智能手机 128G", "透明防摔手机壳"), texts(list, R.id.tv_title));

        EditText box = activity.findViewById(R.id.et_search);
        box.setText("键盘");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching again replaces the rows in place.
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("青轴机械键盘")));
        // Cancel empties the box.
        tap(activity.findViewById(R.id.tv_cancle));
        assertEquals("", box.getText().toString());

        // ll_choose opens the drawer; 代选 then 确定 searches the 代选 keyboards.
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        tap(activity.findViewById(R.id.ll_choose));
        // Frames are run so the drawer's open state is settled before it is checked.
        frames(activity.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.rl_menu)));
        // 代选 together with btn_shop_unknow narrows the keyboards to 静音办公键盘.
        tap(activity.findViewById(R.id.btn_select));
        tap(activity.findViewById(R.id.btn_shop_unknow));
        tap(activity.findViewById(R.id.tv_ok));
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("静音办公键盘")));
        // A second tap on ll_choose closes the drawer.
        tap(activity.findViewById(R.id.ll_choose));
        frames(activity.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.rl_menu)));
        // 商议 and 正品 as well: none.
        tap(activity.findViewById(R.id.btn_shangyi));
        tap(activity.findViewById(R.id.btn_genuine_shop));
        tap(activity.findViewById(R.id.tv_ok));
        // With 商议 and 正品 added, no keyboard matches.
        waitFor(() -> rows(list).isEmpty());

        // A price range the server can't read is refused.
        ((EditText) activity.findViewById(R.id.et_price_start)).setText(".");
        tap(activity.findViewById(R.id.tv_ok));
        waitFor(() -> "价格格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // 重置 empties the price fields.
        tap(activity.findViewById(R.id.tv_reset));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_price_start)).getText().toString());
        // 确定 after 重置: 货源 again (as opened), with no postfee or brand.
        tap(activity.findViewById(R.id.tv_ok));
        // After 重置, 确定 brings back 青轴机械键盘, the result the screen showed before the drawer's
        // filters.
        waitFor(() -> texts(list, R.id.tv_title).equals(asList("青轴机械键盘")));

        tap(activity.findViewById(R.id.ll_close));
        // ll_close finishes the results screen.
        assertTrue(activity.isFinishing());
    }
}

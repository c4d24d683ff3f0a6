/*
 * Exercises the app's H5 host activities, the Tencent-engine TencentWebViewActivity and its
 * system-WebView twin WebViewActivity, under Robolectric. Each test opens a page through the
 * activity's own startActivity helper and replays load callbacks on the web view's client. It then
 * calls the "app" JavaScript interface as page script would. Results are read from started
 * intents, toasts, dialogs, view visibility and the javascript: URLs that the RecordingWebView
 * shadow records. Upload tests wait for the token stored under "uploadBean", pick files, poll
 * until the expected callbacks arrive, then read the stored bytes back from the ServerRule server.
 */
package com.zalviren.goods.web;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.havi.ui.ChatActivity2;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.base.BaseActivity;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.module.main.fragment.video.ui.VideoActivity;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.web.inteface.JavaScriptInterface;
import com.zalviren.goods.web.manager.MyChromeClient;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.web.ui.WebViewActivity;
import com.zalviren.goods.widget.video.ui.VideoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The H5 host: pages opened as the app opens them, driven through the "app" object their JavaScript calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.RecordingWebView.class)
public class WebPagesTest {
    /**
     * The page address already has a query after the '#', so the twin test expects the user key to
     * be appended with '&' ("&key=1001").
     */
    private static final String PAGE = "https://app.goods-host.example/daihuo//h5/#/goods/detail?id=7";
    /**
     * Every URL handed back for a stored file begins with this prefix, which ends in a slash;
     * key() cuts it off to locate the file on the test server.
     */
    private static final String CDN = "http://qiniu.goods-cdn.example/";

    /**
     * rule.server supplies users (findUser), the bytes of stored files (file) and stop(), which
     * the last failure test uses to take the server away.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * open and openTwin replace page, web and app together. Helpers such as calls() read whichever
     * web view is current, so callbacks from an earlier page are not counted after a reopen.
     */
    private BaseActivity page;
    private WebView web;
    private JavaScriptInterface app;

    /** The web view keeps every URL loaded into it: the page and the javascript: calls made into the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL loaded is kept in load order: the page URL itself and each javascript: call.
         * calls() filters this list, while the refresh check compares the whole list.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded before delegating, so the base shadow still reports it through
            // getLastLoadedUrl.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /** FileProvider keeps its roots in a static cache, while each test has an external storage folder of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection on the private static field: a renamed field makes getDeclaredField throw
        // NoSuchFieldException, and every test then fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The paid flags are set through static methods and would otherwise stay on after the payment
     * test, so they are switched off after each test.
     */
    @After
    public void unpay() {
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
    }

    /** Opens url as the app does (TencentWebViewActivity.startActivity) and lets the page load. */
    private void open(String url) {
        // startActivity records its intent on the application's shadow. getNextStartedActivity
        // takes that intent, so the activity is built with exactly the extras the helper put, and
        // setup() runs it through create, start and resume.
        Application context = RuntimeEnvironment.getApplication();
        TencentWebViewActivity.startActivity(context, url);
        page = Robolectric.buildActivity(TencentWebViewActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        // The layout holds the Tencent SDK view; its getView() is the android WebView whose shadow
        // holds the "app" interface and the clients.
        web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
        app = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("app");
        // Finishing the first load cleanly means the refresh row is hidden when a test begins.
        pageLoads(url, false);
    }

    /** Opens url in the system web view twin as the app does (WebViewActivity.startActivity) and lets the page load. */
    private void openTwin(String url) {
        Application context = RuntimeEnvironment.getApplication();
        WebViewActivity.startActivity(context, url);
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        // The twin places an android WebView directly in the layout, so no unwrapping is needed.
        web = page.findViewById(R.id.webView);
        app = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("app");
        pageLoads(url, false);
    }

    /** The web view loads url, with or without a load error, and tells the page's client. */
    private void pageLoads(String url, boolean error) {
        // The callbacks go in the order an engine reports them: start, then an optional
        // host-lookup error, then finish.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        if (error) {
            client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        }
        client.onPageFinished(web, url);
    }

    /** The javascript: calls the page received. */
    private List<String> calls() {
        List<String> calls = new ArrayList<>();
        // Shadow.extract gives the RecordingWebView for this particular view, so each opened page
        // has its own list.
        for (String url : ((RecordingWebView) Shadow.extract(web)).urls) {
            if (url.startsWith("javascript:")) {
                // The prefix is cut off, so "javascript:callbackPay('1')" becomes
                // "callbackPay('1')", the form the tests assert on.
                calls.add(url.substring("javascript:".length()));
            }
        }
        return calls;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so any work a bridge method posted there has
        // happened before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    private Intent started() {
        // Each call consumes one started intent and returns null when none is left; the self-chat
        // check relies on that null.
        return shadowOf(page).getNextStartedActivity();
    }

    /** Stores the user as login does (UserHelper.saveCurrentUserInfo). */
    private void login(String phone) {
        // The user JSON from the test server is turned into a LoginInfoBean. For phone 13800000001
        // the tests expect the id 1001: chatting with 1001 counts as chatting with oneself, and
        // the twin URL gets key=1001.
        JsonObject user = rule.server.findUser("phone", phone);
        UserHelper.saveCurrentUserInfo(GsonUtils.jsonToBean(user.toString(), LoginInfoBean.class));
    }

    /** The page fetches its upload token as it opens; a user picks long after the reply. */
    private static void waitForUploadToken() throws Exception {
        // An empty string means no token has been stored yet; waitFor polls until the page's
        // request has saved one.
        waitFor(() -> !Settings.getString("uploadBean", "").isEmpty());
    }

    private static void grantStorageAndCamera() {
        // All five permissions are granted to the application, so permission checks on the picker,
        // camera and upload paths pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
    }

    /** A file in the app's files folder. */
    private static File file(String name, byte[] content) throws Exception {
        // Files of the same name are overwritten, so helpers can reuse names such as a.jpg across
        // repeated flows.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** In the picker the page opened, the user picks files; the picker's answer goes back to the page. */
    private void pick(ShadowActivity.IntentForResult request, File... files) {
        // The picker's result code and intent are delivered to the page against the page's own
        // request intent, as onActivityResult would receive them.
        Activity picker = picker(request, files);
        shadowOf(page).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The picker the page opened, once the user has picked files in it. */
    private static Activity picker(ShadowActivity.IntentForResult request, File... files) {
        // The picker is built from the intent the page sent, so it runs with the configuration the
        // page chose.
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        Intent picked = new Intent();
        // files must not be empty, because the first file opens the ClipData. The rest are added
        // in order, and the tests expect callbacks and stored files in that same order.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        picked.setClipData(clip);
        // The picker has started its own chooser; answering that chooser with RESULT_OK and the
        // clip makes the picker set its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, picked);
        return picker;
    }

    /** The stored file's path in a call's URL, e.g. /1700000000000.png for callbackUpload('http://.../1700000000000.png'). */
    private static String key(String call) {
        int start = call.indexOf(CDN) + CDN.length();
        return "/" + call.substring(start, call.indexOf('\'', start));
    }

    @Test
    public void aPageOpensWithItsTitleReloadsAfterALoadErrorAndGoesBack() throws Exception {
        open(PAGE);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Mixed content is set to never allowed, so an https page loads no http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The title bar shows the page's title, not an address or the engine's error title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "商品详情");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "https://app.goods-host.example/daihuo//h5/#/goods/detail");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "网页无法打开");
        // Of the three titles sent, only the first is kept: one shaped like an address and the
        // error title "网页无法打开" leave the bar unchanged.
        assertEquals("商品详情", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());

        // A load error shows the refresh row; a tap loads the page again.
        pageLoads(PAGE, true);
        assertEquals(View.VISIBLE, visibility(R.id.refreshLayout));
        assertEquals(View.VISIBLE, visibility(R.id.refresh_tv));
        assertEquals(View.GONE, visibility(R.id.webView));
        page.findViewById(R.id.refresh_tv).performClick();
        // The tap loads the page once more, and only that: the list holds exactly two entries,
        // with no javascript: call between them.
        assertEquals(Arrays.asList(PAGE, PAGE), ((RecordingWebView) Shadow.extract(web)).urls);
        // The progress bar shows from the reload until the next load finishes below.
        assertEquals(View.VISIBLE, visibility(R.id.prograssBar));
        pageLoads(PAGE, false);
        assertEquals(View.VISIBLE, visibility(R.id.webView));
        assertEquals(View.GONE, visibility(R.id.refreshLayout));

        // The back key goes back in the page while it can, the arrow closes it.
        shadowOf(web).setCanGoBack(true);
        // While canGoBack is true, the back key calls goBack once and leaves the activity open.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The queue is drained before the arrow is tapped, so no pending work from the key press
        // is still waiting.
        idle();
        page.findViewById(R.id.back_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBridgeSendsEachMessageToItsAction() throws Exception {
        // Logging in gives the bridge the current user's id 1001, which the self-chat check
        // compares against.
        login("13800000001");
        open(PAGE);

        app.toast("已加入收藏");
        idle();
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());

        app.loading();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // loadingClear must hide the same dialog instance that loading showed.
        app.loadingClear();
        idle();
        assertFalse(loading.isShowing());

        app.call("4000000000");
        idle();
        Intent dial = started();
        // The number goes out as an ACTION_DIAL intent with a tel: URI, which opens the dialer and
        // does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        app.displayPicture("{\"index\":1,\"imgList\":[\"" + CDN + "1.png\",\"" + CDN + "2.png\"]}");
        idle();
        Intent preview = started();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // "index":1 becomes the preview position 1; the preview list holds LocalMedia entries
        // whose paths match imgList in order.
        assertEquals(1, preview.getIntExtra(PictureConfig.EXTRA_POSITION, -1));
        List<String> paths = new ArrayList<>();
        for (Object media : (List<?>) preview.getSerializableExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST)) {
            paths.add(((LocalMedia) media).getPath());
        }
        assertEquals(Arrays.asList(CDN + "1.png", CDN + "2.png"), paths);

        // Chat: not with oneself; with the seller it opens the chat about the goods.
        app.chat("{\"toChatId\":\"1001\",\"userId\":\"1001\",\"nickName\":\"小呆\",\"avatar\":\"\",\"goodId\":\"7\"}");
        idle();
        assertEquals("不能跟自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        app.chat("{\"toChatId\":\"1002\",\"userId\":\"1002\",\"nickName\":\"卖家老王\",\"avatar\":\"\",\"goodId\":\"7\"}");
        idle();
        Intent chat = started();
        assertEquals(ChatActivity2.class.getName(), chat.getComponent().getClassName());
        // For the seller, id 1002 goes into toChatUserName, nickName into toUserNickName, and
        // goodId is passed on unchanged.
        assertEquals("1002", chat.getStringExtra("toChatUserName"));
        assertEquals("卖家老王", chat.getStringExtra("toUserNickName"));
        assertEquals("7", chat.getStringExtra("goodId"));

        // back goes back in the page while it can, then closes it; closeH5 closes at once.
        shadowOf(web).setCanGoBack(true);
        // While the page can go back, the bridge's back behaves like the back key: one goBack and
        // no finish. With canGoBack false it finishes the page.
        app.back();
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        app.back();
        idle();
        assertTrue(page.isFinishing());
        // The previous page is finishing, so a fresh one is opened to check that closeH5 finishes
        // it straight away.
        open(PAGE);
        app.closeH5();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void picturesThePagePicksAreStoredAndTheirUrlsGoBackToThePage() throws Exception {
        grantStorageAndCamera();
        open(PAGE);
        waitForUploadToken();

        app.uploadPic("cover");
        idle();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // uploadPic opens the picture picker with PictureConfig.CHOOSE_REQUEST.
        assertEquals(PictureConfig.CHOOSE_REQUEST, request.requestCode);
        byte[] first = "first picture".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second picture".getBytes(StandardCharsets.UTF_8);
        byte[] third = "third picture".getBytes(StandardCharsets.UTF_8);
        pick(request, file("a.jpg", first), file("b.jpg", second), file("c.jpg", third));
        waitFor(() -> calls().size() == 3);
        for (String call : calls()) {
            // Each of the three picks is answered separately with the slot name passed back. The
            // stored name is digits plus .png even though the sources were .jpg files.
            assertTrue(call, call.matches("callbackUploadPic\\('" + CDN + "\\d+\\.png','cover'\\)"));
        }
        assertArrayEquals(first, rule.server.file(key(calls().get(0))));
        assertArrayEquals(second, rule.server.file(key(calls().get(1))));
        assertArrayEquals(third, rule.server.file(key(calls().get(2))));
        // After the last callback the loading dialog must be hidden again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // upload: the same, answered with callbackUpload.
        open(PAGE);
        waitForUploadToken();
        app.upload("1");
        idle();
        pick(shadowOf(page).getNextStartedActivityForResult(), file("d.jpg", first));
        // The reopened page has a fresh web view and a fresh list, so one call here means exactly
        // one callback for this upload.
        waitFor(() -> calls().size() == 1);
        assertTrue(calls().get(0), calls().get(0).matches("callbackUpload\\('" + CDN + "\\d+\\.png'\\)"));
        assertArrayEquals(first, rule.server.file(key(calls().get(0))));
    }

    @Test
    public void anUploadTokenTheStorageRefusesIsRenewedAndEachPictureLandsOnce() throws Exception {
        grantStorageAndCamera();
        open(PAGE);
        waitForUploadToken();
        // The stored token has expired: the storage refuses it.
        Settings.setString("uploadBean", Settings.getString("uploadBean", "").replace("up-", "expired-"));

        twoPicturesLandOnceEach();
    }

    /** Two pictures for a slot, put with a token the storage refuses: each is stored once and goes back to the page once. */
    private void twoPicturesLandOnceEach() throws Exception {
        app.uploadPic("cover");
        idle();
        byte[] first = "first picture".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second picture".getBytes(StandardCharsets.UTF_8);
        pick(shadowOf(page).getNextStartedActivityForResult(), file("a.jpg", first), file("b.jpg", second));
        // waitFor returns once two calls exist. The 500 ms sleep and the idle give a late
        // duplicate callback time to arrive, which the exact count of 2 would then catch.
        waitFor(() -> calls().size() >= 2);
        Thread.sleep(500);
        idle();
        assertEquals(calls().toString(), 2, calls().size());
        // Each stored file must hold its own picture's bytes, in pick order, so neither picture is
        // stored twice or swapped.
        assertArrayEquals(first, rule.server.file(key(calls().get(0))));
        assertArrayEquals(second, rule.server.file(key(calls().get(1))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVideoOver30MbIsCompressedThenStoredAndItsUrlGoesBackToThePage() throws Exception {
        grantStorageAndCamera();
        open(PAGE);
        waitForUploadToken();

        app.uploadVideo();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // Video selection uses request code 341 in both hosts; the twin test checks the same
        // number.
        assertEquals(341, request.requestCode);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_1.mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            // 31 × 1024 × 1024 = 32,505,856 bytes, which is over 30 MB. The file pointer stays at
            // 0 after setLength, so "video" fills the first five bytes.
            out.setLength(31L * 1024 * 1024);
            out.write("video".getBytes(StandardCharsets.UTF_8));
        }
        pick(request, video);
        waitFor(() -> calls().size() == 1);
        assertTrue(calls().get(0), calls().get(0).matches("callbackUploadVideo\\('" + CDN + "\\d+\\.mp4'\\)"));
        // The stored object must have exactly the picked file's length, and the callback URL ends
        // in .mp4.
        assertEquals(video.length(), rule.server.file(key(calls().get(0))).length);
        // The compressed copy is kept in the app's cache.
        assertEquals(1, page.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void payingReportsOnlyTheResultToThePage() throws Exception {
        open(PAGE);
        // Alipay: not paid, then paid (the billing stand-in answers paid only for a test).
        app.zfbPay("{\"orderInfo\":\"app_id=2021001&biz_content=%7B%22out_trade_no%22%3A%2288%22%7D&sign=x\"}");
        waitFor(() -> !calls().isEmpty());
        // After the first callback, the sleep and idle make sure no second result follows; the
        // page must see exactly one callbackPay('0').
        Thread.sleep(200);
        idle();
        assertEquals(Arrays.asList("callbackPay('0')"), calls());
        PayTask.setPaidForTest(true);
        app.zfbPay("{\"orderInfo\":\"app_id=2021001&biz_content=%7B%22out_trade_no%22%3A%2289%22%7D&sign=x\"}");
        waitFor(() -> calls().size() > 1);
        Thread.sleep(200);
        idle();
        assertEquals(Arrays.asList("callbackPay('0')", "callbackPay('1')"), calls());

        // WeChat: the result comes back on EventBus.
        String order = "{\"orderInfo\":{\"appid\":\"wx01\",\"partnerid\":\"1900\",\"prepayid\":\"wx20\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}";
        app.wxPay(order);
        // An unpaid WeChat order is reported as callbackPay('0') and also shows a dialog whose
        // message is "支付取消".
        waitFor(() -> calls().size() == 3);
        assertEquals("callbackPay('0')", calls().get(2));
        assertEquals("支付取消", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        WXAPIFactory.setPaidForTest(true);
        app.wxPay(order);
        // With the paid flag on, the same order text now yields callbackPay('1') as the fourth
        // call.
        waitFor(() -> calls().size() == 4);
        assertEquals("callbackPay('1')", calls().get(3));
    }

    @Test
    public void theVideoPagePlaysTheVideoThePageAsksFor() throws Exception {
        open(PAGE);
        app.playVideo("{\"title\":\"开箱视频\",\"url\":\"" + CDN + "9.mp4\",\"cover\":\"" + CDN + "9.png\"}");
        idle();
        Intent intent = started();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The player is built from the intent the bridge started, so the title, url and cover
        // reach it only through that intent's extras.
        Activity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("开箱视频", ((TextView) player.findViewById(R.id.title_tv)).getText().toString());
        VideoView videoView = player.findViewById(R.id.video_view);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(CDN + "9.mp4", video.getVideoURIString());
        // The cover stays visible until the video is prepared. onPrepared starts playback and
        // hides the cover; null is accepted because the listener ignores its argument there.
        assertEquals(View.VISIBLE, player.findViewById(R.id.cover_iv).getVisibility());
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.cover_iv).getVisibility());
    }

    @Test
    public void theSystemWebViewTwinOpensAPageWithTheUserKeyAndPicksAVideo() throws Exception {
        login("13800000001");
        grantStorageAndCamera();
        Application context = RuntimeEnvironment.getApplication();
        WebViewActivity.startActivity(context, PAGE);
        Activity twin = Robolectric.buildActivity(WebViewActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        WebView twinWeb = twin.findViewById(R.id.webView);
        // The twin appends the logged-in user's id to the loaded URL: PAGE + "&key=1001".
        assertEquals(PAGE + "&key=1001", shadowOf(twinWeb).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, twinWeb.getSettings().getMixedContentMode());
        ((JavaScriptInterface) shadowOf(twinWeb).getJavascriptInterface("app")).uploadVideo();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(twin).getNextStartedActivityForResult();
        assertEquals(341, request.requestCode);
        // The twin sends video selection to VideoSelectActivity rather than the picture picker.
        assertEquals(VideoSelectActivity.class.getName(), request.intent.getComponent().getClassName());
    }

    /** The pages' clock (System.currentTimeMillis) stands still while the pictures are put, as within one millisecond. */
    @Test
    @Config(instrumentedPackages = "com.zalviren.goods.web.ui")
    public void theTwinStoresEachPictureOnceUnderItsOwnKeyAndRenewsARefusedToken() throws Exception {
        grantStorageAndCamera();
        // The Tencent page is opened only to get a token. openTwin does not wait for one and
        // reuses the stored "uploadBean" after it has been made invalid.
        open(PAGE);
        waitForUploadToken();
        Settings.setString("uploadBean", Settings.getString("uploadBean", "").replace("up-", "expired-"));
        openTwin(PAGE);

        twoPicturesLandOnceEach();
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedStoredAndItsUrlGoesBackToThePage() throws Exception {
        open(PAGE);
        waitForUploadToken();
        // The same camera-then-crop flow runs once for each host, through each activity's own
        // camer method.
        takeAndCropPhoto(((TencentWebViewActivity) page)::camer);
        openTwin(PAGE);
        takeAndCropPhoto(((WebViewActivity) page)::camer);
    }

    /** The camera, then the crop, write into the file they are given and answer without an intent. */
    private void takeAndCropPhoto(Runnable camera) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        // Each test has its own external storage folder, so it is created before the camera is
        // asked to write there.
        photo.getParentFile().mkdirs();
        camera.run();
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Files.write(photo.toPath(), "photo".getBytes(StandardCharsets.UTF_8));
        // RESULT_OK with a null intent is how a camera answers when it has written to the file it
        // was given; the page must then ask for a crop.
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        byte[] cropped = "cropped photo".getBytes(StandardCharsets.UTF_8);
        // The crop overwrites temp.jpg with different bytes, and the stored file must equal these
        // cropped bytes rather than the first shot.
        Files.write(photo.toPath(), cropped);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> calls().size() == 1);
        assertTrue(calls().get(0), calls().get(0).matches("callbackUpload\\('" + CDN + "\\d+\\.png'\\)"));
        assertArrayEquals(cropped, rule.server.file(key(calls().get(0))));
    }

    @Test
    public void aFileChooserTheUserBacksOutOfStillAnswersThePage() throws Exception {
        List<Uri> answers = new ArrayList<>();
        open(PAGE);
        ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getWebChromeClient().openFileChooser(answers::add, "image/*", "");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        openTwin(PAGE);
        ((MyChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(answers::add, "image/*", "");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Each cancelled chooser must answer exactly once, and with null, so the list ends as
        // [null, null].
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void aVideoTheStorageRefusesSaysSoAndHidesTheProgress() throws Exception {
        grantStorageAndCamera();
        open(PAGE);
        waitForUploadToken();
        // The video is only five bytes long and the token is refused, so the upload fails and
        // shows the damaged-video toast.
        Settings.setString("uploadBean", Settings.getString("uploadBean", "").replace("up-", "expired-"));
        File video = file("VID_2.mp4", "video".getBytes(StandardCharsets.UTF_8));
        app.uploadVideo();
        idle();
        pick(shadowOf(page).getNextStartedActivityForResult(), video);
        waitFor(() -> ShadowToast.showedToast("上传失败,视频可能存在损坏，请换个视频"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Toasts are reset so that the twin's wait sees a new toast and not the one the Tencent
        // page showed.
        ShadowToast.reset();
        openTwin(PAGE);
        app.uploadVideo();
        idle();
        // The twin's video selector returns the file path in the VIDEO_PATH extra rather than as
        // ClipData, so the result is built by hand.
        Intent picked = new Intent().putExtra(WebViewActivity.VIDEO_PATH, video.getPath());
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        waitFor(() -> ShadowToast.showedToast("上传失败,视频可能存在损坏，请换个视频"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A picture that can't be stored, even with a fresh token or when none comes, hides the progress. */
    @Test
    public void aPictureThatCannotBeStoredHidesTheProgress() throws Exception {
        grantStorageAndCamera();
        open(PAGE);
        waitForUploadToken();
        aPictureThatIsGoneHidesTheProgress();
        openTwin(PAGE);
        aPictureThatIsGoneHidesTheProgress();

        // Without the server neither the picture nor a fresh token goes through.
        rule.server.stop();
        aPictureWithoutTheServerHidesTheProgress();
        int toasts = ShadowToast.shownToastCount();
        open(PAGE);
        // A newly opened page fails to fetch a token and shows a toast. The count is taken after
        // that toast, so the later check counts only the upload's own failure.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        aPictureWithoutTheServerHidesTheProgress();
    }

    /** The picked copy is gone before the page puts it: the put fails, and fails again with the fresh token. */
    private void aPictureThatIsGoneHidesTheProgress() throws Exception {
        // The token is remembered so the wait below can see that a fresh one replaced it after the
        // failed put.
        String token = Settings.getString("uploadBean", "");
        app.upload("1");
        idle();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        Activity picker = picker(request, file("e.jpg", "picture".getBytes(StandardCharsets.UTF_8)));
        // By now the picker has written its copies to the cache's compress folder. Deleting each
        // one before the result is delivered leaves the page nothing to read.
        for (File copy : new File(page.getCacheDir(), "compress").listFiles()) {
            assertTrue(copy.delete());
        }
        shadowOf(page).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A renewed token shows that the page retried; no callback may reach the page, and the
        // dialog must be hidden.
        waitFor(() -> !Settings.getString("uploadBean", "").equals(token));
        assertTrue(calls().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void aPictureWithoutTheServerHidesTheProgress() throws Exception {
        // The count is taken first, so only a toast raised by this upload ends the wait.
        int toasts = ShadowToast.shownToastCount();
        app.upload("1");
        idle();
        pick(shadowOf(page).getNextStartedActivityForResult(), file("f.jpg", "picture".getBytes(StandardCharsets.UTF_8)));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The server-connection message must be the latest toast, and the progress dialog must be
        // hidden.
        assertEquals("服务器连接失败，请稍后再试或联系客服", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUploadAfterAPictureForASlotIsAnsweredAsAnUpload() throws Exception {
        grantStorageAndCamera();
        open(PAGE);
        waitForUploadToken();
        pictureForASlotThenUpload();
        openTwin(PAGE);
        pictureForASlotThenUpload();
    }

    private void pictureForASlotThenUpload() throws Exception {
        app.uploadPic("cover");
        idle();
        // The first pick answers a slot request and adds the single callbackUploadPic call.
        pick(shadowOf(page).getNextStartedActivityForResult(), file("a.jpg", "cover".getBytes(StandardCharsets.UTF_8)));
        waitFor(() -> calls().size() == 1);
        app.upload("1");
        idle();
        pick(shadowOf(page).getNextStartedActivityForResult(), file("b.jpg", "picture".getBytes(StandardCharsets.UTF_8)));
        waitFor(() -> calls().size() == 2);
        // The later plain upload must be answered with callbackUpload, so the slot from the
        // earlier uploadPic is not reused.
        assertTrue(calls().get(1), calls().get(1).matches("callbackUpload\\('" + CDN + "\\d+\\.png'\\)"));
    }
}

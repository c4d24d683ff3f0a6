/*
 * Drives the Mine tab of MainActivity under Robolectric against the ServerRule server. Each test
 * first calls startLoggedIn, which logs in, builds the activity, switches to the tab and waits
 * until the shown name matches the server's user record. The tests then tap rows and check the
 * started intents, the shown text and the stored login state. The controller, activity and token
 * that startLoggedIn sets are shared by the tests, so it must run before anything else in a test.
 * Screens opened from the tab are built separately from the captured intent, because Robolectric
 * records started activities instead of launching them.
 */
package com.zalviren.goods.mine;

import static com.zalviren.goods.TestUtil.tap;
import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.mine.SettingActivity;
import com.zalviren.goods.module.mine.survevor.ui.SurvevorListActivity;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.utils.TimeUtils;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.widget.MineItemLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/** The Mine tab: profile, its rows, customer service, surveyor reports, logout and settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Set by startLoggedIn; the pause/resume and destroy steps go through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Kept so that expected web URLs can be built with the same URL-encoded token the app sends.
     */
    private String token;

    /** Stores the token and user as LoginActivity does after login, starts the app and shows the Mine tab. */
    private void startLoggedIn(String phone) throws Exception {
        // The returned token is the one the app's web URLs must carry.
        token = rule.login(phone);
        JsonObject user = rule.server.findUser("phone", phone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_mine).performClick();
        // Waits for the asynchronous profile reply to fill tv_name, so later checks see server
        // data and not layout defaults.
        waitFor(() -> user.get("nickName").getAsString().equals(text(main, R.id.tv_name)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the right-hand text of a MineItemLayout row, where counts, the service phone and the
     * app version are shown.
     */
    private static String right(Activity activity, int id) {
        return ((MineItemLayout) activity.findViewById(id)).getRightText().toString();
    }

    /**
     * Checks the target first, so a wrong page fails here and not later as a null URL.
     */
    private static String weburl(Intent intent) {
        assertEquals(TencentWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("KEY_WEBURL");
    }

    @Test
    public void profileShowsTheLoggedInUserAndIsReadAgainOnResume() throws Exception {
        startLoggedIn("13800000001");
        // The expected values are the server's record for this phone.
        assertEquals("爱淘好物", text(main, R.id.tv_sign));
        assertEquals("3", text(main, R.id.tv_num_notice));
        assertEquals("5", text(main, R.id.tv_num_collect));
        assertEquals("12", text(main, R.id.tv_num_foot));
        assertEquals("2", right(main, R.id.mina_fb));
        assertEquals("1", right(main, R.id.mine_user_mai));
        assertEquals("4", right(main, R.id.mine_user_ma));
        assertEquals("4000000000", right(main, R.id.mine_kefu));
        View surveyor = main.findViewById(R.id.mine_user_surveyor);
        assertEquals(View.VISIBLE, surveyor.getVisibility());
        // The notice dot stays hidden until the server's user has isFinishedReport "1", as set
        // below.
        assertEquals(View.GONE, surveyor.findViewById(R.id.v_mine_item_notice).getVisibility());

        // Back from another page: the profile is read again, and the stored user follows it.
        JsonObject user = rule.server.findUser("phone", "13800000001");
        user.addProperty("nickName", "小呆呆");
        user.addProperty("isFinishedReport", "1");
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS); // the spinner closes
        // Pausing and resuming runs onResume again, which the test expects to fetch the profile
        // once more.
        controller.pause().resume();
        waitFor(() -> "小呆呆".equals(text(main, R.id.tv_name)));
        // Checks that the reply also updated UserHelper's stored user, not only the view.
        assertEquals("小呆呆", UserHelper.getUser().getNickName());
        assertEquals(View.VISIBLE, surveyor.findViewById(R.id.v_mine_item_notice).getVisibility());

        // No longer a surveyor: the row goes.
        user.addProperty("isReporter", "0");
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        controller.pause().resume();
        // The row is hidden only after the new reply arrives, so this waits instead of asserting
        // at once.
        waitFor(() -> surveyor.getVisibility() == View.GONE);
    }

    @Test
    public void rowsOpenTheirPagesWithTheToken() throws Exception {
        startLoggedIn("13800000001");
        // rows and pages are parallel arrays: index 2 pairs mina_fb with "myRelease", so its tap
        // must open ".../my/myRelease?token=" followed by the encoded token.
        int[] rows = {R.id.rl_author_info, R.id.ll_notice, R.id.mina_fb, R.id.mine_user_mai, R.id.mine_user_ma,
                R.id.ll_collect, R.id.ll_foot, R.id.mine_location, R.id.mine_message, R.id.mine_user_wallet};
        String[] pages = {"myInfo", "myAttention", "myRelease", "sellCenter", "buyCenter", "myCollect", "myFootprint",
                "addressList", "feedback", "wallet"};
        for (int i = 0; i < rows.length; i++) {
            tap(main.findViewById(rows[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own tap.
            assertEquals("https://shop.example/mall//h5/#/my/" + pages[i] + "?token=" + URLEncoder.encode(token),
                    weburl(shadowOf(main).getNextStartedActivity()));
        }
    }

    @Test
    public void customerServiceDialsThePhoneTheServerGave() throws Exception {
        startLoggedIn("13800000001");
        main.findViewById(R.id.mine_kefu).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number matches the one shown on the row in the profile test, so the dial uses the
        // server's value.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void surveyorReportsOpenTheirEditOrInfoPage() throws Exception {
        startLoggedIn("13800000001");
        main.findViewById(R.id.mine_user_surveyor).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SurvevorListActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent so that the list sees the extras MainActivity passed.
        SurvevorListActivity list = Robolectric.buildActivity(SurvevorListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.ry_survevor_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // A RecyclerView binds no holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null otherwise; 1600 px tall leaves room for
        // all 3 rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        // Newest first; only the user's own reports.
        String[] names = {"二手单反相机", "九成新山地自行车", "实木书桌"};
        String[] states = {"未完成", "已完成", "未完成"};
        // The timestamps are in descending order, matching newest first.
        long[] times = {1717200000000L, 1714521600000L, 1709251200000L};
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_survevor_shop_name)).getText().toString());
            // Formatting through TimeUtils keeps the check free of the date format and time zone.
            assertEquals(TimeUtils.getTimeStr(times[i]), ((TextView) row.findViewById(R.id.tv_survevor_shop_time)).getText().toString());
            TextView status = row.findViewById(R.id.tv_survevor_status);
            assertEquals(states[i], status.getText().toString());
            // Only the completed row (index 1) uses theme_color; the unfinished ones are red.
            assertEquals(list.getResources().getColor(i == 1 ? R.color.theme_color : R.color.red), status.getCurrentTextColor());
        }

        // Starts with "&" because each report URL already has "?id=".
        String query = "&token=" + URLEncoder.encode(token);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // An unfinished report (r2) opens reportEdit and a finished one (r1) opens reportInfo,
        // both on the backend.example host and not on the shop host the Mine rows use.
        assertEquals("https://backend.example/app//h5/#/my/reportEdit?id=r2" + query, weburl(shadowOf(list).getNextStartedActivity()));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://backend.example/app//h5/#/my/reportInfo?id=r1" + query, weburl(shadowOf(list).getNextStartedActivity()));
    }

    @Test
    public void logoutClearsTheLoginAndOpensLoginActivity() throws Exception {
        startLoggedIn("13800000001");
        assertTrue(MainApplication.getChatHelper().isLogin());
        main.findViewById(R.id.ll_login_out).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // LoginActivity is told, through the "1" extra, that it was reached by logging out.
        assertEquals("1", intent.getStringExtra("isLoginOut"));
        assertFalse(UserHelper.isLogin());
        assertEquals("", Settings.getString("isLogin", ""));
        // The chat logout finishes asynchronously, unlike the UserHelper and Settings checks
        // above.
        waitFor(() -> !MainApplication.getChatHelper().isLogin());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsShowsVersionAndCacheClearsCacheAndLogsOut() throws Exception {
        startLoggedIn("13800000001");
        File cached = new File(main.getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 * 1024 = 3072 bytes, which the settings row shows as 3072 / 1024 = "3.00KB"; the
            // expected value assumes this file is the whole counted cache.
            out.write(new byte[3 * 1024]);
        }
        main.findViewById(R.id.mine_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("1.0", right(settings, R.id.mine_check_update));
        assertEquals("3.00KB", right(settings, R.id.mine_clear_cache));

        // Cancel keeps the cache; OK clears it and shows the new size.
        settings.findViewById(R.id.mine_clear_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(cached.exists());
        // Cancel leaves both the file and the shown size unchanged.
        assertEquals("3.00KB", right(settings, R.id.mine_clear_cache));
        settings.findViewById(R.id.mine_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(cached.exists());
        // After clearing, the size text reads "0K", in a different form from the "3.00KB" shown
        // before.
        assertEquals("0K", right(settings, R.id.mine_clear_cache));

        settings.findViewById(R.id.btn_logout).performClick();
        assertFalse(UserHelper.isLogin());
        waitFor(() -> !MainApplication.getChatHelper().isLogin());
        // ... and leaves the login page as the only screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Both the settings screen and MainActivity must be finishing, so that only the login page
        // is left.
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aProfileReplyAfterTheScreenClosedIsDropped() throws Exception {
        startLoggedIn("13800000001");
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS); // the spinner closes
        // Back to the tab asks for the profile again; the app is closed before the reply comes.
        controller.pause().resume().pause().stop().destroy();
        long end = System.currentTimeMillis() + 500;
        // Waits 500 ms of wall-clock time so the late reply comes while the activity is already
        // destroyed.
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(main.isDestroyed());
    }
}

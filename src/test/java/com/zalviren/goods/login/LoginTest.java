/*
 * Drives the login screens under Robolectric against the ServerRule test server: phone login, QQ
 * and WeChat sign-in, registering, binding a phone, changing a password, and the dialogs shown for
 * an expired token and for a login on another device. Every activity is built through start, which
 * records its controller. next uses those controllers to destroy finished screens before opening
 * the one the app started, and tearDown destroys whatever is still alive. setUp redirects standard
 * output, where the server prints the codes it sends, so sendCode can read the latest code back.
 * setUp and tearDown also log out of the IM, and tearDown clears the QQ and WeChat test accounts,
 * so each test starts logged out.
 */
package com.zalviren.goods.login;

import static com.zalviren.goods.TestUtil.tap;
import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMServer;
import com.zalviren.goods.R;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.module.main.MainActivity;
import com.zalviren.goods.module.regedit.PwdActivity;
import com.zalviren.goods.module.regedit.RegeditActivity;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.internal.DebouncingOnClickListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** Login, QQ / WeChat login, register, bind phone, change password, expired login, login on another device. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Every activity the test built, in build order; tearDown destroys those not yet destroyed.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** What the server prints: the verification codes it sends, as an SMS would reach the phone. */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    /**
     * The real standard output, put back first in tearDown.
     */
    private PrintStream stdout;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        // Auto-flushing UTF-8 output, so the Chinese code lines can be read back with the same
        // charset at any moment.
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        // Clears the app's static list of open activities so that screens from an earlier test do
        // not carry over; one test checks that this list ends empty.
        MainApplication.activitys.clear();
        imLogout();
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        for (ActivityController<?> controller : controllers) {
            // Skips controllers already destroyed by next or by a test; a screen that only
            // finished is still destroyed here.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Clears any QQ or WeChat test account a test set, so the next test's sign-ins begin
        // without one.
        ShareSDK.setAccountForTest(QQ.NAME, null, null, null);
        ShareSDK.setAccountForTest(Wechat.NAME, null, null, null);
        imLogout();
    }

    private static void imLogout() throws Exception {
        // Logs out only when logged in, then waits, since the helper reports the logout later.
        if (MainApplication.getChatHelper().isLogin()) {
            MainApplication.getChatHelper().loginOut();
            waitFor(() -> !MainApplication.getChatHelper().isLogin());
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume; the controller is recorded for
        // controller, next and tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> controller(T activity) {
        // Matches on identity; an activity not built through start fails the test.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError();
    }

    /** The next screen the app starts, which the test then opens; the screen it came from is closed. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Waits for the started intent before destroying anything, so the screen that called
        // finish is torn down only once the new one is on its way.
        Intent intent = started(type);
        for (ActivityController<?> controller : controllers) {
            // Destroys screens that finished but are not destroyed, as the system would when the
            // new screen shows.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        return start(type, intent);
    }

    private static Intent started(Class<?> type) throws Exception {
        Intent[] intent = {null};
        // Reads the application's queue, so a screen started by any activity is seen; the
        // assignment inside the wait keeps the intent that ended it.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click as a user makes it, once what is pending has run (dialog buttons act on the loop). */
    private static void click(Activity activity, int id) {
        idle();
        tap(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) throws Exception {
        // Compares only the latest toast, so an earlier toast with the same text does not end the
        // wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The showing dialog with that message; its positive button must read ok. */
    private static AlertDialog dialog(String message, String ok) throws Exception {
        AlertDialog[] found = {null};
        waitFor(() -> {
            // Scans every dialog shown so far and keeps the last AlertDialog that is showing and
            // whose message starts with the text; the prefix match allows messages that go on,
            // such as the login-elsewhere one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(message)) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        // Asserts the positive button's text, so the right dialog is confirmed before its button
        // is clicked.
        assertEquals(ok, found[0].getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return found[0];
    }

    private static void installApp(String packageName) {
        // Registers a bare package with the shadow package manager, so the app sees QQ or WeChat
        // as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Sends the code from a register / bind / change-password screen and reads it from the SMS. */
    private String sendCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.phone_et, phone);
        click(screen, R.id.tv_verocode);
        waitToast("验证码已发送，请查收");
        // The code button is disabled as soon as the code is sent.
        assertFalse(screen.findViewById(R.id.tv_verocode).isEnabled());
        // Waits until the button shows its countdown label.
        waitFor(() -> text(screen, R.id.tv_verocode).startsWith("重新发送"));
        Matcher code = Pattern.compile("\\[SMS " + phone + "\\] 验证码 (\\d+)").matcher(sms.toString("UTF-8"));
        String last = null;
        // Keeps the last match, so a phone that was sent codes twice gets the second one.
        while (code.find()) {
            last = code.group(1);
        }
        assertNotNull(last);
        return last;
    }

    private static void fillPasswords(Activity screen, String code, String password, String confirm) {
        // On these screens account_et holds the verification code, then come the password and its
        // confirmation.
        type(screen, R.id.account_et, code);
        type(screen, R.id.pwd_et, password);
        type(screen, R.id.pwd_vefery_et, confirm);
    }

    private LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Phone login on the login screen; returns the MainActivity it opens. */
    private MainActivity phoneLogin(String phone, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.phone_et, phone);
        type(login, R.id.password_et, password);
        click(login, R.id.login_btn);
        // next destroys the login screen once it has finished and opens the main screen it
        // started.
        return next(MainActivity.class);
    }

    /** The Mine tab shows the profile the server has for the stored token. */
    private static void mineShows(MainActivity main, String nickName) throws Exception {
        click(main, R.id.tab_mine);
        // The nickname comes from the server's profile, so the wait covers the request.
        waitFor(() -> nickName.equals(text(main, R.id.tv_name)));
    }

    @Test
    public void phoneLoginStoresTokenAndUserLogsIntoChatAndOpensMain() throws Exception {
        MainActivity main = phoneLogin("13800000001", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The token is stored under "token"; an empty string means no login.
        String token = Settings.getString("token", "");
        assertFalse(token.isEmpty());
        // UserHelper keeps a URL-encoded copy of the same token.
        assertEquals(URLEncoder.encode(token), UserHelper.getUrlencodeToken());
        assertEquals(1001, UserHelper.getUid());
        // The IM password stored with the user after login.
        assertEquals("hx1001", UserHelper.getUser().getHxPwd());
        assertTrue(MainApplication.getChatHelper().isLogin());
        mineShows(main, "小呆");
    }

    @Test
    public void phoneLoginRules() throws Exception {
        LoginActivity login = loginScreen();
        // The code's own checks send nothing (no progress is shown).
        type(login, R.id.phone_et, "1380000000");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_btn);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_et, "13800000001");
        // A password of spaces counts as empty, so the check trims it.
        type(login, R.id.password_et, "  ");
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown at all, so neither failed check started a request.
        assertNull(ShadowDialog.getLatestDialog());

        // The server's message: wrong password, unknown phone. Nothing is stored, the screen stays.
        type(login, R.id.password_et, "12345");
        click(login, R.id.login_btn);
        waitToast("密码错误");
        type(login, R.id.phone_et, "13900000000");
        click(login, R.id.login_btn);
        waitToast("该手机号未注册");
        // The progress dialog shown for the request is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", Settings.getString("token", ""));
        assertFalse(UserHelper.isLogin());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void qqLogin() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.ll_qq_login);
        assertEquals("当前手机未安装QQ", ShadowToast.getTextOfLatestToast());
        click(login, R.id.ll_qq_login); // the button still answers
        // Two toasts: the first tap left nothing that blocks the second.
        assertEquals(2, ShadowToast.shownToastCount());

        // QQ installed (the user comes back to the screen), but the sign-in refuses.
        installApp("com.tencent.mobileqq");
        // The pause and resume stand for the user returning, so the screen notices the newly
        // installed app.
        controller(login).pause().resume();
        click(login, R.id.ll_qq_login);
        // With no test account set, the sign-in fails with 授权失败.
        waitToast("授权失败");

        ShareSDK.setAccountForTest(QQ.NAME, "qq-openid-7", "QQ小友", "http://img.example/qq7.png");
        controller(login).pause().resume();
        click(login, R.id.ll_qq_login);
        MainActivity main = next(MainActivity.class);
        // The server created a user with this openid, and the app stored that user's id, nickname
        // and avatar.
        JsonObject user = rule.server.findUser("qqAccount", "qq-openid-7");
        assertEquals(user.get("ide").getAsInt(), UserHelper.getUid());
        assertEquals("QQ小友", UserHelper.getUser().getNickName());
        assertEquals("http://img.example/qq7.png", UserHelper.getUser().getHeadUrl());
        assertTrue(MainApplication.getChatHelper().isLogin());

        // The same QQ account logs in again as the same user.
        imLogout();
        main.finish();
        int users = rule.server.users.size();
        login = loginScreen();
        click(login, R.id.ll_qq_login);
        next(MainActivity.class);
        // The user count is unchanged, so the second QQ login created no new user.
        assertEquals(users, rule.server.users.size());
        assertEquals(user.get("ide").getAsInt(), UserHelper.getUid());
    }

    @Test
    public void weChatLogin() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.ll_wechat_login);
        assertEquals("当前手机未安装微信", ShadowToast.getTextOfLatestToast());
        // No spinner is left, and the button still answers.
        assertNull(ShadowDialog.getLatestDialog());
        click(login, R.id.ll_wechat_login);
        assertEquals(2, ShadowToast.shownToastCount());

        installApp("com.tencent.mm");
        ShareSDK.setAccountForTest(Wechat.NAME, "wx-union-3", "微信小友", "http://img.example/wx3.png");
        controller(login).pause().resume();
        click(login, R.id.ll_wechat_login);
        next(MainActivity.class);
        JsonObject user = rule.server.findUser("wechatAccount", "wx-union-3");
        assertEquals(user.get("ide").getAsInt(), UserHelper.getUid());
        assertEquals("微信小友", UserHelper.getUser().getNickName());
    }

    @Test
    public void registerWithTheSentCode() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_regedit);
        RegeditActivity register = next(RegeditActivity.class);
        // type 1 selects registering; the same activity binds a phone with type 2.
        assertEquals(1, register.getIntent().getIntExtra("type", 0));

        // A registered phone gets no code.
        type(register, R.id.phone_et, "13800000001");
        click(register, R.id.tv_verocode);
        waitToast("该手机号已注册");

        String code = sendCode(register, "13900000001");
        fillPasswords(register, code, "abc123", "abc124");
        click(register, R.id.login_btn);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // A code sure to differ from the one sent: 111111 if the sent code is 000000, otherwise
        // 000000.
        fillPasswords(register, code.equals("000000") ? "111111" : "000000", "abc123", "abc123");
        click(register, R.id.login_btn);
        // The server, not the app, rejects the wrong code.
        waitToast("验证码错误");

        fillPasswords(register, code, "abc123", "abc123");
        click(register, R.id.login_btn);
        MainActivity main = next(MainActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = rule.server.findUser("phone", "13900000001");
        assertEquals(user.get("ide").getAsInt(), UserHelper.getUid());
        assertEquals(URLEncoder.encode(Settings.getString("token", "")), UserHelper.getUrlencodeToken());
        // The nickname the server gave the new account is the one the Mine tab must show.
        mineShows(main, user.get("nickName").getAsString());

        // The new account logs in with its password.
        main.finish();
        phoneLogin("13900000001", "abc123");
        assertEquals(user.get("ide").getAsInt(), UserHelper.getUid());
    }

    @Test
    public void sendingTheCodeTwiceBeforeTheReplyCountsDownOnce() throws Exception {
        LoginActivity login = loginScreen();
        // Registering (a new phone) and a forgotten password (a registered one) send codes alike.
        click(login, R.id.tv_regedit);
        countsDownOnce(next(RegeditActivity.class), "13900000001");
        click(login, R.id.tv_forget_pwd);
        countsDownOnce(next(PwdActivity.class), "13800000002");
    }

    private void countsDownOnce(Activity screen, String phone) throws Exception {
        type(screen, R.id.phone_et, phone);
        for (int i = 0; i < 2; i++) {
            // Forces Butter Knife's debouncing flag back on before each click, so both clicks get
            // through before any reply arrives.
            ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
            screen.findViewById(R.id.tv_verocode).performClick();
        }
        waitFor(() -> text(screen, R.id.tv_verocode).startsWith("重新发送"));
        // One second a step: four steps down from 60 take three seconds.
        long start = System.currentTimeMillis();
        // Strips every non-digit from the label and parses the rest as the seconds left; from 60,
        // reaching 56 takes four steps.
        waitFor(() -> Integer.parseInt(text(screen, R.id.tv_verocode).replaceAll("\\D", "")) <= 56);
        // Four steps of one second take about three seconds; the floor of 2000 ms leaves room for
        // timing slack.
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void aBindPhoneReplyAfterTheLastScreenClosedIsDropped() throws Exception {
        // A user without a phone, as a first QQ login leaves one.
        rule.login("13800000002");
        // With its phone removed, the server answers this user's requests as it would for a user
        // without a phone.
        rule.server.findUser("ide", "1002").remove("phone");
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        dialog("您的当前未绑定手机，请前往绑定！", "前往绑定");
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS); // the spinners close
        // Back on the main screen its tabs ask again; the app is closed before the replies come.
        controller(main).pause().resume().pause().stop().destroy();
        // Waits 500 ms of real time so the pending replies arrive after the destroy.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        // The static list of activities stays empty, so the late replies reopened no screen.
        assertTrue(MainApplication.activitys.isEmpty());
    }

    @Test
    public void aUserWithoutPhoneIsAskedToBindOne() throws Exception {
        installApp("com.tencent.mobileqq");
        // The empty avatar URL stands for an account without a picture.
        ShareSDK.setAccountForTest(QQ.NAME, "qq-openid-9", "QQ九", "");
        LoginActivity login = loginScreen();
        click(login, R.id.ll_qq_login);
        // The main screen opens while the login screen is still closing.
        MainActivity main = start(MainActivity.class, started(MainActivity.class));
        // The id the QQ login stored; the bind and the later phone login must keep it.
        int ide = UserHelper.getUid();

        // A request of the main screen answers 10006: the dialog leads to binding a phone, one screen.
        dialog("您的当前未绑定手机，请前往绑定！", "前往绑定").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the button's posted action, which finishes the main screen and starts the bind
        // screen.
        idle();
        assertTrue(main.isFinishing());
        RegeditActivity bind = next(RegeditActivity.class);
        // Only one screen was started from the dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(2, bind.getIntent().getIntExtra("type", 0));
        // The bind screen carries the user id as a string.
        assertEquals(String.valueOf(ide), bind.getIntent().getStringExtra("userId"));

        String code = sendCode(bind, "13900000002");
        fillPasswords(bind, code, "bind99", "bind99");
        click(bind, R.id.login_btn);
        next(MainActivity.class);
        // After binding, the app stores "1" under "bindPhone".
        assertEquals("1", Settings.getString("bindPhone", ""));
        assertEquals(ide, UserHelper.getUid());
        // The server saved the phone on the QQ account's user.
        assertEquals("13900000002", rule.server.findUser("qqAccount", "qq-openid-9").get("phone").getAsString());

        // The bound phone logs the same user in.
        imLogout();
        phoneLogin("13900000002", "bind99");
        assertEquals(ide, UserHelper.getUid());
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        PwdActivity pwd = next(PwdActivity.class);

        type(pwd, R.id.phone_et, "13900000003");
        click(pwd, R.id.tv_verocode);
        // The server refuses to send a code to an unregistered phone.
        waitToast("该手机号未注册");

        String code = sendCode(pwd, "13800000002");
        fillPasswords(pwd, code, "newpass8", "newpass8");
        click(pwd, R.id.login_btn);
        // A successful change leads back to the login screen.
        login = next(LoginActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone_et, "13800000002");
        type(login, R.id.password_et, "654321");
        click(login, R.id.login_btn);
        // The old password no longer works.
        waitToast("密码错误");
        type(login, R.id.password_et, "newpass8");
        click(login, R.id.login_btn);
        next(MainActivity.class);
        assertEquals(1002, UserHelper.getUid());
    }

    @Test
    public void expiredLoginAsksToLogInAgainOnceAndLoginWorks() throws Exception {
        // Stored as after a login whose token the server no longer knows; another screen is open over the main one.
        JsonObject user = rule.server.findUser("phone", "13800000001");
        Settings.setString("token", "expired-token");
        UserHelper.saveUrlEncodeWithToken("expired-token");
        // The stored user info comes from the server's record, so the app sees itself logged in
        // with a token the server does not accept.
        UserHelper.saveCurrentUserInfo(GsonUtils.jsonToBean(user.toString(), LoginInfoBean.class));
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A second screen is open over the main one; both must finish on confirming.
        PwdActivity other = start(PwdActivity.class, new Intent(RuntimeEnvironment.getApplication(), PwdActivity.class));

        dialog("您的登录凭证已失效，请重新登录！", "登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the button's posted action.
        idle();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        LoginActivity login = next(LoginActivity.class);
        // Only one login screen was started, though two screens were open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The finished main screen no longer receives EventBus events.
        assertFalse(EventBus.getDefault().isRegistered(main));

        // The expired token is still stored: logging in gets a new one, and the tabs load with it.
        type(login, R.id.phone_et, "13800000002");
        type(login, R.id.password_et, "654321");
        click(login, R.id.login_btn);
        waitToast("登录成功");
        MainActivity again = next(MainActivity.class);
        assertEquals(1002, UserHelper.getUid());
        mineShows(again, "卖家老王");
    }

    @Test
    public void loginOnAnotherDeviceLogsOutAndOpensLogin() throws Exception {
        MainActivity main = phoneLogin("13800000001", "123456");
        // The IM test server reports that user 1001 logged in elsewhere; the dialog's message
        // starts with 你的账号于 and goes on.
        EMServer.getInstance().loginElsewhere("1001");
        dialog("你的账号于", "重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming logs the user out of both the app and the IM.
        assertFalse(UserHelper.isLogin());
        assertFalse(MainApplication.getChatHelper().isLogin());
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

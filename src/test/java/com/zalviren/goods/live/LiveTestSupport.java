package com.zalviren.goods.live;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.havi.interfaces.LoginCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the live tests share: logging in as LoginActivity does, the room permissions, reading rows, the server's API. */
final class LiveTestSupport {
    private LiveTestSupport() {
    }

    /** Stores the token and user as LoginActivity does after login, and logs in to the IM; returns the token. */
    static String login(ServerRule rule, String phone) throws Exception {
        // The IM client is one for the whole run: whoever a test before logged in is logged out first.
        boolean[] chatLoggedOut = {false};
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                chatLoggedOut[0] = true;
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        waitFor(() -> chatLoggedOut[0]);
        JsonObject user = rule.server.findUser("phone", phone);
        String token = rule.server.issueToken(user);
        Settings.setString("token", token);
        UserHelper.saveUrlEncodeWithToken(token);
        boolean[] chatLoggedIn = {false};
        UserHelper.login(GsonUtils.jsonToBean(user.toString(), LoginInfoBean.class), new LoginCallBack() {
            @Override
            public void onSuccess() {
                chatLoggedIn[0] = true;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(() -> chatLoggedIn[0]);
        Settings.setString("isLogin", "isLogin");
        return token;
    }

    /** Stores a token for the user as login does, without the IM (enough where no chat room is joined). */
    static String useToken(ServerRule rule, String phone) {
        String token = rule.server.issueToken(rule.server.findUser("phone", phone));
        Settings.setString("token", token);
        UserHelper.saveUrlEncodeWithToken(token);
        return token;
    }

    /** The user has granted storage, camera and microphone (the live rooms ask for them). */
    static void grantRoomPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * ButterKnife takes a click again only after the main looper has run past the last one; a test before this one
     * may have ended with that still pending (its looper then reset), which would leave every such click ignored.
     */
    static void takeClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Runs what is due on the main looper (ButterKnife's clicks are taken again only after this). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on (delayed posts such as the lists' 500 ms header close). */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the list out tall enough for all its rows and returns the text of view id in each row. */
    static List<String> rowTexts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Posts to an endpoint of the server stand-in as the app does (JSON body, token header); returns the reply. */
    static JsonObject api(ServerRule rule, String token, String endpoint, String json) throws Exception {
        Request.Builder request = new Request.Builder()
                .url(rule.server.origin() + "/daihuo/api/" + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("token", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }
}

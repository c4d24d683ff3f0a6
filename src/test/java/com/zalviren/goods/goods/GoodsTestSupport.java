package com.zalviren.goods.goods;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.havi.interfaces.LoginCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the goods tests share: logging in as LoginActivity does, list rows, pulls, the server's API. */
final class GoodsTestSupport {
    private GoodsTestSupport() {
    }

    /** Stores the token and user as LoginActivity does after login, and logs in to the IM; returns the token. */
    static String login(ServerRule rule, String phone) throws Exception {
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

    /**
     * Taps a view and lets the main looper run: ButterKnife's click listeners take one click a frame and are enabled
     * again by a post (reset first, as a test that ended between the two leaves them off).
     */
    static void tap(View view) {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs frames of the screen for a while (drawing it lets animations such as the drawer's settle). */
    static void frames(View screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            idleFor(16);
            screen.draw(canvas);
        }
    }

    /** Lays the screen out at 1080 x 1920 (pagers make their pages when laid out). */
    static void layout(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    /** Lets the main looper's clock run on (delayed posts such as the lists' 500 ms header close). */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the list out tall enough for all its rows and returns them. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The text of view id in each row. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps view id of a row (0: the row itself). */
    static void click(RecyclerView list, int row, int id) {
        View view = rows(list).get(row);
        (id == 0 ? view : view.findViewById(id)).performClick();
    }

    /** Drags the refresh layout's content 400 px down (refresh) or up (load more, once the list is laid out whole). */
    static void pull(TwinklingRefreshLayout layout, boolean up) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        View content = layout.getChildAt(1);
        if (up && content instanceof RecyclerView) {
            rows((RecyclerView) content);
        }
        float from = up ? 1500 : 300;
        float to = up ? from - 400 : from + 400;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 500, (from + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 500, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 500, to, 0));
    }

    /** Posts to an endpoint of the server stand-in as the app does (JSON body, token header); returns the reply's data. */
    static JsonObject api(ServerRule rule, String token, String endpoint, String json) throws Exception {
        Request.Builder request = new Request.Builder()
                .url(rule.server.origin() + "/daihuo/api/" + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("token", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}

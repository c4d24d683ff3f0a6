package com.zalviren.goods.live;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zalviren.goods.ServerRule;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.utils.Settings;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the live tests share: logging in afresh, the room permissions, reading rows. */
final class LiveTestSupport {
    /**
     * Holds only static helpers; never instantiated.
     */
    private LiveTestSupport() {
    }

    /** Logs in as LoginActivity does, and to the IM (ServerRule.login); returns the token. */
    static String login(ServerRule rule, String phone) throws Exception {
        // The IM client is one for the whole run: whoever a test before logged in is logged out first.
        boolean[] chatLoggedOut = {false};
        // A one-element array lets the anonymous callback set a flag that the wait reads.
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
        // Ends only on success; if logout fails, onError leaves the flag false and the wait does
        // not end.
        waitFor(() -> chatLoggedOut[0]);
        return rule.login(phone);
    }

    /** Stores a token for the user as login does, without the IM (enough where no chat room is joined). */
    static String useToken(ServerRule rule, String phone) {
        // Also stores the URL-encoded form, which the tests' web URLs use.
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

    /** Lets the main looper's clock run on (delayed posts such as the lists' 500 ms header close). */
    static void idleFor(long millis) {
        // Advances the looper clock by this much and runs every task that falls due, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the list out tall enough for all its rows and returns the text of view id in each row. */
    static List<String> rowTexts(RecyclerView list, int id) {
        // At 20000 px exact height, every row a test loads (13 at most) is laid out as a child, so
        // getChildAt covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a TextView with this id, or this throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}

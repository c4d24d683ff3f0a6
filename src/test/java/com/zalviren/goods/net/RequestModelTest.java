/*
 * Sends posts through NetworkManager.INSTANCE to the ServerRule server and writes whichever
 * callback fired into one line, "ok code data" or "error code msg", so each test compares plain
 * strings. post clears that line, posts an empty parameter map and waits until a callback has
 * written something. The tests cover a success, a server error number, a token the server never
 * issued and a refused connection.
 */
package com.zalviren.goods.net;

import static com.zalviren.goods.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalviren.goods.ServerRule;
import com.zalviren.goods.module.main.event.LoginOutEvent;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** RequestModel's reply rules through NetworkManager, the OkGo stand-in and the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestModelTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Shared by every post call, which resets it first; a callback that fired twice would show up
     * as text joined together.
     */
    private final StringBuilder result = new StringBuilder();
    private final OnRequestCallBack callBack = new OnRequestCallBack() {
        @Override
        public void onOk(int code, String data, String msg) {
            result.append("ok ").append(code).append(' ').append(data);
        }

        @Override
        public void onError(int errorCode, String msg) {
            result.append("error ").append(errorCode).append(' ').append(msg);
        }
    };

    private String post(String url) throws Exception {
        result.setLength(0);
        NetworkManager.INSTANCE.post(url, new HashMap<>(), callBack);
        waitFor(() -> result.length() > 0);
        return result.toString();
    }

    @Test
    public void okReachesOnOkWithData() throws Exception {
        String reply = post("https://app.goods-host.example/daihuo/api/upload/getToken");
        assertTrue(reply, reply.startsWith("ok 10000 {"));
        // substring(9) drops "ok 10000 " ("ok " is 3 characters, "10000" is 5, plus 1 space) and
        // leaves just the JSON data.
        assertEquals("http://qiniu.goods-cdn.example", GsonUtils.getStringFromJSON(reply.substring(9), "qiniuDomain"));
    }

    @Test
    public void errorErrnoReachesOnErrorWithErrmsg() throws Exception {
        // The server's errno and errmsg reach onError unchanged.
        assertEquals("error 10001 没有这个接口: no/such", post("https://app.example/api/no/such"));
    }

    @Test
    public void tokenNeverIssuedGives1005AndLoginOutEvent() throws Exception {
        LoginOutCounter subscriber = new LoginOutCounter();
        EventBus.getDefault().register(subscriber);
        try {
            // A token the server never issued; the finally block clears it and unregisters the
            // subscriber so later tests start clean.
            Settings.setString("token", "never-issued");
            String reply = post("https://app.example/api/account/getAccountInfo");
            assertTrue(reply, reply.startsWith("error 1005 "));
            // Exactly one LoginOutEvent must be posted for a single 1005 reply.
            assertEquals(1, subscriber.events);
        } finally {
            EventBus.getDefault().unregister(subscriber);
            Settings.setString("token", "");
        }
    }

    @Test
    public void refusedConnectionGivesMinus998() throws Exception {
        // The test expects the goods.api property to send the request to port 1 on the loopback
        // address, where the connection is refused.
        System.setProperty("goods.api", "http://127.0.0.1:1");
        assertTrue(post("https://app.example/api/upload/getToken").startsWith("error -998 "));
    }

    public static class LoginOutCounter {
        int events;

        @Subscribe
        public void on(LoginOutEvent event) {
            events++;
        }
    }
}

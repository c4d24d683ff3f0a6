package com.zalviren.goods;

import static com.zalviren.goods.TestUtil.waitFor;

import com.example.havi.interfaces.LoginCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.bean.LoginInfoBean;
import com.zalviren.goods.server.ApiServer;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;

import org.junit.rules.ExternalResource;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Starts the API server stand-in on a free loopback port and points the app at it ("goods.api"). */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server take a free port; origin() carries the port it chose.
        server = ApiServer.start(0);
        // Set before each test, so the app's requests go to this test's server.
        System.setProperty("goods.api", server.origin());
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so a later run does not reach a stopped server.
        System.clearProperty("goods.api");
    }

    /** Stores the token and user as LoginActivity does after login, and logs in to the IM; returns the token. */
    public String login(String phone) throws Exception {
        // The user is looked up by phone in the server's own data.
        JsonObject user = server.findUser("phone", phone);
        String token = server.issueToken(user);
        Settings.setString("token", token);
        // Runs after the token is stored under "token".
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
        // Waits up to TestUtil's 10 s for the IM login. onError leaves the flag false, so a failed
        // login times out.
        waitFor(() -> chatLoggedIn[0]);
        // Set last, after the token and the IM login are both in place.
        Settings.setString("isLogin", "isLogin");
        return token;
    }

    /** Posts to an endpoint of the server stand-in as the app does (JSON body, token header); returns the data. */
    public JsonObject api(String token, String endpoint, String json) throws Exception {
        Request.Builder request = new Request.Builder()
                .url(server.origin() + "/daihuo/api/" + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        // A null token sends no token header, as a logged-out client would.
        if (token != null) {
            request.header("token", token);
        }
        // Try-with-resources closes the response and its body.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Unwraps the reply to its "data" member.
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}

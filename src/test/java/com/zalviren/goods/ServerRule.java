package com.zalviren.goods;

import com.zalviren.goods.server.ApiServer;

import org.junit.rules.ExternalResource;

/** Starts the API server stand-in on a free loopback port and points the app at it ("goods.api"). */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(0);
        System.setProperty("goods.api", server.origin());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("goods.api");
    }
}

/* Stand-in for com.tencent.rtmp.TXLivePlayConfig (Tencent LiteAV live SDK): the player's settings, kept as set. */
package com.tencent.rtmp;

public class TXLivePlayConfig {
    int connectRetryCount;
    int connectRetryInterval;

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void setConnectRetryInterval(int interval) {
        connectRetryInterval = interval;
    }
}

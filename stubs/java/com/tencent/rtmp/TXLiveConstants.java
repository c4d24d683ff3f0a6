/*
 * Stand-in for com.tencent.rtmp.TXLiveConstants (Tencent LiteAV live SDK): the event codes, flags and bundle keys that
 * the app reads, and the begin/stop events that the stand-in pusher and player report.
 */
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PAUSE_FLAG_PAUSE_VIDEO = 1;
    public static final int PAUSE_FLAG_PAUSE_AUDIO = 2;

    /** Pushing to the url began (reported after startPusher). */
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    /** Pushing stopped (reported after stopPusher). */
    public static final int PUSH_EVT_PUSH_STOP = 1010;
    /** Playing the url began (reported after startPlay). */
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    /** Bundle key of an event's description. */
    public static final String EVT_DESCRIPTION = "EVT_MSG";
    /** Bundle key of the bytes of a message carried in the stream. */
    public static final String EVT_GET_MSG = "EVT_GET_MSG";
}

/*
 * Four int codes, 100 to 103, that label kinds of live room message; each value is distinct, so
 * code can switch on them.
 */
package com.zalviren.goods.module.live.constant;

public class LiveConstant {
    /**
     * 发送或收到的弹幕消息
     */
    public  static final int LIVE_DANMU = 100;
    /**
     * 发送或收到的直播间文字消息
     */
    public  static final int LIVE_TXT = 101;
    /**
     * 有看客退出房间
     */
    public  static final int LIVE_QUIT_ROOM = 102;
    /**
     * 有看客进入房间
     */
    public  static final int LIVE_ENTER_ROOM = 103;

}

/*
 * Receives the outcome of HXChatRoomHelper.joinChatRoom, with one method for success and one for
 * failure.
 */
package com.zalviren.goods.module.live.callback;

public interface ChatRoomCallBack {
    void joinChatRoomSuccess();
    void joinChatRoomFail();
}

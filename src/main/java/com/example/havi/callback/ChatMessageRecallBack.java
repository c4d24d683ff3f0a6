/*
 * Result callback: onOk carries a response, onError only code and message.
 */
package com.example.havi.callback;

public interface ChatMessageRecallBack {
    void onOk(int resultCode, String response, String resultMessage);
    void onError(int resultCode, String resultMessage);

}

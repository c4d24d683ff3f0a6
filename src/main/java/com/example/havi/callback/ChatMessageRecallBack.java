package com.example.havi.callback;

/**
 * Result callback with a status code and message; onOk also carries a string payload.
 */
public interface ChatMessageRecallBack {
    void onOk(int resultCode, String resultMessage, String string);
    void onError(int resultCode, String resultMessage);

}

/* Stand-in for the Easemob/Hyphenate IM SDK's EMConnectionListener: told on the IM's worker thread when the client connects or is cut off. */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /** error is one of EMError's codes, e.g. USER_LOGIN_ANOTHER_DEVICE. */
    void onDisconnected(int error);
}

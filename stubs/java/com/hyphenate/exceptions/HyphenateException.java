/* Stand-in for the Easemob/Hyphenate IM SDK's HyphenateException: a checked error of an IM call. */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(int errorCode, String description) {
        // The code is kept only inside the message, while the SDK's exception also returns it from
        // getErrorCode().
        super(description + " (" + errorCode + ")");
    }
}

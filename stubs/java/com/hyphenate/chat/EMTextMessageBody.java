/* Stand-in for the Easemob/Hyphenate IM SDK's EMTextMessageBody: a text message's content. */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    /**
     * Package-private here, while the SDK's constructor is public.
     */
    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}

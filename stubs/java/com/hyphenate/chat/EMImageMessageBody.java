/* Stand-in for the Easemob/Hyphenate IM SDK's EMImageMessageBody: an image message's picture. */
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    EMImageMessageBody(String localUrl) {
        super(localUrl);
    }

    @Override
    public String toString() {
        return "image:" + super.toString();
    }
}

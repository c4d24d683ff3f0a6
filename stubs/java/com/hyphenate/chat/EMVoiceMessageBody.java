/* Stand-in for the Easemob/Hyphenate IM SDK's EMVoiceMessageBody: a voice message's recording and its length in seconds. */
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    /**
     * Package-private here and takes a path, while the SDK's public constructor takes a File.
     */
    EMVoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "voice:" + length + "s " + super.toString();
    }
}

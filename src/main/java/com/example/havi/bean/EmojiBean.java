/*
 * Holds one emoji pairing: the drawable resource id found for it and the emoji text built from its
 * code point, both filled in by EmojiDataHelper.init.
 */
package com.example.havi.bean;

public class EmojiBean {
    /**
     * emoji资源文件的id
     */
    private int emojiDrawableId;
    /**
     * emoji表情的编码成String
     */
    private String emojiStringByUnicode;

    public EmojiBean(int emojiDrawableId, String emojiStringByUnicode) {
        this.emojiDrawableId = emojiDrawableId;
        this.emojiStringByUnicode = emojiStringByUnicode;
    }

    public int getEmojiDrawableId() {
        return emojiDrawableId;
    }

    public void setEmojiDrawableId(int emojiDrawableId) {
        this.emojiDrawableId = emojiDrawableId;
    }

    public String getEmojiStringByUnicode() {
        // A null text reads as an empty string, so callers can use it without a check.
        return emojiStringByUnicode==null?"":emojiStringByUnicode;
    }

    public void setEmojiStringByUnicode(String emojiStringByUnicode) {
        this.emojiStringByUnicode = emojiStringByUnicode;
    }
}

/*
 * Builds a static list of emoji entries from two parallel tables: code points and the lowercase
 * hex names used to find matching mipmap drawables. init walks both tables together, turns each
 * code point into its text and looks up the drawable, and getEmojiData returns the shared list.
 * Because the list is static, every helper instance reads and fills the same data.
 */
package com.example.havi.helper;

import android.content.Context;

import com.example.havi.bean.EmojiBean;

import java.util.ArrayList;
import java.util.List;

public class EmojiDataHelper {
    private static EmojiDataHelper instence;

    /**
     * Returns the stored instance when one is set and otherwise a new object; because the list is
     * static, which object runs init does not change the data.
     */
    public static EmojiDataHelper getInstence() {
        return instence == null ? new EmojiDataHelper() : instence;
    }

    //emoji表情的codePoints
    public static final int[] codePoints = new int[]{
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F607, 0x1F608, 0x1F609,
            0x1F610, 0x1F611, 0x1F612, 0x1F613, 0x1F614, 0x1F615, 0x1F616, 0x1F617, 0x1F618, 0x1F619,
            0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F624, 0x1F625, 0x1F626, 0x1F627, 0x1F628, 0x1F629,
            0x1F630, 0x1F631, 0x1F632, 0x1F633, 0x1F634, 0x1F635, 0x1F636, 0x1F637, 0x1F60A, 0x1F60B,
            0x1F60C, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F61A, 0x1F61B, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F61F,
            0x1F62A, 0x1F62B, 0x1F62C, 0x1F62D, 0x1F62E, 0x1F62F, 0x1F63A, 0x1F63B, 0x1F63C, 0x1F63D,
            0x1F63E, 0x1F63F,
    };

    //emoji表情的codePoints对应的资源名后缀
    public static final String[] codePointsStrs = new String[]{
            "1f600", "1f601", "1f602", "1f603", "1f604", "1f605", "1f606", "1f607", "1f608", "1f609",
            "1f610", "1f611", "1f612", "1f613", "1f614", "1f615", "1f616", "1f617", "1f618", "1f619",
            "1f620", "1f621", "1f622", "1f623", "1f624", "1f625", "1f626", "1f627", "1f628", "1f629",
            "1f630", "1f631", "1f632", "1f633", "1f634", "1f635", "1f636", "1f637", "1f60a", "1f60b",
            "1f60c", "1f60d", "1f60e", "1f60f", "1f61a", "1f61b", "1f61c", "1f61d", "1f61e", "1f61f",
            "1f62a", "1f62b", "1f62c", "1f62d", "1f62e", "1f62f", "1f63a", "1f63b", "1f63c", "1f63d",
            "1f63e", "1f63f",
    };

    private static List<EmojiBean> list = new ArrayList<>();

    /**
     * 在ChatHelper初始化时调用
     * 初始化list集合里的EmojiBean数据
     * 原理：循环拿到所有表情的unicode码
     * 结果：得到一个集合,集合的Item元素有两个数据，1.对应表情在mipmap资源文件的id  2.对应表情的unicode码解析成String
     */
    public void init(Context context) {
        // Index i reads both tables, so they must keep the same length and order; for i = 0, code
        // point 0x1F600 pairs with the name emoji_1f600. getIdentifier returns 0 when no such
        // mipmap exists, and that 0 is stored. Each call appends, so a second init repeats every
        // entry.
        for (int i = 0; i < codePoints.length; i++) {
            int codePointInt = codePoints[i];
            String codePointsStr = codePointsStrs[i];
            String emojiStringByUnicode = getEmojiStringByUnicode(codePointInt);
            int emojiDrawableId = context.getResources().getIdentifier("emoji_"+codePointsStr, "mipmap", context.getPackageName());
            list.add(new EmojiBean(emojiDrawableId, emojiStringByUnicode));
        }
    }

    /**
     * 通过unicode码得到Emoji表情字符。
     */
    private static String getEmojiStringByUnicode(int unicode) {
        //利用Character.toChars()将unicode码转换为char数组，再通过new String(char[])转为String类
        return new String(Character.toChars(unicode));
    }

    /**
     * Returns the live list itself, which is empty until init has run.
     */
    public static List<EmojiBean> getEmojiData() {
        return list;
    }
}

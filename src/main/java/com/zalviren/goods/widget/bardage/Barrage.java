package com.zalviren.goods.widget.bardage;

/**
 * One barrage (弹幕) line. index numbers the barrages in the order they were added, starting at 1,
 * so BarrageView can tell which lines of a list it has already shown.
 */
public class Barrage {

    /**
     * Sender's avatar url; "" for none.
     */
    private String headImg;
    private String content;
    /**
     * Text colour; 0 for the default white.
     */
    private int color;
    /**
     * Starts at 1; BarrageView picks the row from index - 1 and shows only indexes above the
     * highest already shown.
     */
    private int index;

    public Barrage(String headImg, String content, int color, int index) {
        this.headImg = headImg;
        this.content = content;
        this.color = color;
        this.index = index;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getContent() {
        return content;
    }

    public int getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }
}

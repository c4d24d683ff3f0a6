/*
 * An immutable item of the more panel: the constructor sets all three fields and only getters
 * follow, so an item cannot change after it is built.
 */
package com.example.havi.bean;

/**
 * 聊天页“更多”面板里的一项：id 区分点击的功能，drawableId 是图标资源。
 */
public class MoreMenuBean {
    private int id;
    private int drawableId;
    private String menuName;

    public MoreMenuBean(int id, int drawableId, String menuName) {
        this.id = id;
        this.drawableId = drawableId;
        this.menuName = menuName;
    }

    public int getId() {
        return id;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getMenuName() {
        return menuName;
    }
}

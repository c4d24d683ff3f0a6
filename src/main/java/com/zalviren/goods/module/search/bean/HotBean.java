/*
 * Holds one entry of the hot keyword list that the search screen parses from JSON: the keyword
 * text and its is_hot flag.
 */
package com.zalviren.goods.module.search.bean;

public class HotBean {

    /**
     * keyword : 鞋子
     * is_hot : true
     */

    private boolean is_hot;
    private String keyword;


    public boolean isIs_hot() {
        return is_hot;
    }

    public void setIs_hot(boolean is_hot) {
        this.is_hot = is_hot;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

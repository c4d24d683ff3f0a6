package com.zalviren.goods.module.live.bean;

import java.util.List;

/**
 * An anchor's goods for the live room (goods/myLvbGoods).
 */
public class ShopListBean {

    /**
     * Null when the reply has no list; ShopListDialog checks it for null and with ValidateUtils
     * before using it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One goods; type 0 is sold at the batch price (batchfee), any other type at price.
     */
    public static class ListBean {
        private String id;
        private String icon;
        private String title;
        private int type;
        /**
         * Both prices stay as the reply's strings, so nothing is rounded here; parse them before
         * comparing or adding.
         */
        private String batchfee;
        private String price;

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getBatchfee() {
            return batchfee;
        }

        public String getPrice() {
            return price;
        }
    }
}

/*
 * Json-shaped data for one page of goods: a count and the page's entries. Each entry has prices,
 * stock, images, an optional video, a collected flag and an expiry. Everything is read through
 * getters and filled by json parsing, so the field names are the reply's keys, spelling included.
 * As the sample shows, count (23) can exceed the entries in list (one), and list is null when the
 * key is absent.
 */
package com.zalviren.goods.module.main.fragment.goods.bean;

import java.util.List;

/**
 * A page of goods as the goods lists (goods/list, goods/hyIndex, goods/jxIndex) return it.
 */
public class GoodsListBean {

    /**
     * count : 23
     * list : [{"id":1,"title":"纯棉T恤","batchfee":"18.00","price":"25.00"}]
     */

    private int count;
    private List<ListEntity> list;

    public int getCount() {
        return count;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int id;
        private String title;
        private String desc;
        /**
         * 批发价（货源）
         */
        private String batchfee;
        /**
         * 售价（代选）
         */
        private String price;
        /**
         * Prices, like batchfee and price, stay strings such as "25.00", so they show as sent with
         * no float rounding.
         */
        private String marketPrice;
        /**
         * 库存
         */
        private int num;
        /**
         * Image addresses in display order; when hasVedio is "1" the video takes the first
         * picture's place.
         */
        private List<String> imgList;
        private String video;
        /**
         * "1": the goods has a video, shown as the first picture
         */
        private String hasVedio;
        /**
         * "0": not collected by the user
         */
        private String collect;
        private String cityName;
        /**
         * 下架时间 (ms)
         */
        private long expireTime;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getBatchfee() {
            return batchfee;
        }

        public String getPrice() {
            return price;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public int getNum() {
            return num;
        }

        public List<String> getImgList() {
            return imgList;
        }

        public String getVideo() {
            return video;
        }

        public String getHasVedio() {
            return hasVedio;
        }

        public String getCollect() {
            return collect;
        }

        public String getCityName() {
            return cityName;
        }

        /**
         * In milliseconds, so compare it with System.currentTimeMillis() rather than a seconds
         * clock.
         */
        public long getExpireTime() {
            return expireTime;
        }
    }
}

/*
 * Gson data holders for the chat page: the outer object pairs a GoodsInfoEntity with a JpEntity.
 * Every field is filled by name from the json and read back through plain getters and setters,
 * with no checks and no derived values. A key missing from the json leaves a String field null and
 * an int field 0. So type, batchfee, state and priceStatus read as 0 when absent, which falls into
 * the documented 0 cases of type and state.
 */
package com.example.havi.bean;

/**
 * 聊天页顶部的商品信息（goods/detailOfChat 返回的 data）。GoodsInfoEntity 也单独用来解析商品卡片消息的正文。
 * 数字字段用 String 接收（batchfee 除外）：Gson 把 json 里的数字和字符串都能读成 String。
 */
public class ChatShopInfoBean {
    /**
     * Null when the json has no goodsInfo object; the getter returns it as it is, with no
     * fallback.
     */
    private GoodsInfoEntity goodsInfo;
    private JpEntity jp;

    public GoodsInfoEntity getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GoodsInfoEntity goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public JpEntity getJp() {
        return jp;
    }

    public void setJp(JpEntity jp) {
        this.jp = jp;
    }

    /**
     * 商品信息；type 为 0 时显示批发价 batchfee 并出价，否则显示 price 并直接购买。
     */
    public static class GoodsInfoEntity {
        private String id;
        private String title;
        private String icon;
        /**
         * Kept as the raw text received; nothing here parses it or checks that it is numeric.
         */
        private String price;
        /**
         * 批发价（整数）；也是卡片消息的 batchfee
         */
        private int batchfee;
        /**
         * "0" 包邮，"1" 运费协商
         */
        private String postfee;
        private String postage;
        /**
         * 0 when the key is missing, which selects the batchfee and bid display described above.
         */
        private int type;
        private String num;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getBatchfee() {
            return batchfee;
        }

        public void setBatchfee(int batchfee) {
            this.batchfee = batchfee;
        }

        public String getPostfee() {
            return postfee;
        }

        public void setPostfee(String postfee) {
            this.postfee = postfee;
        }

        public String getPostage() {
            return postage;
        }

        public void setPostage(String postage) {
            this.postage = postage;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }

    /**
     * 竞拍状态：state 0 出价，1 竞拍中，2 待确认；priceStatus 为 4 表示已下架。
     */
    public static class JpEntity {
        /**
         * 0 when the key is missing, the same value as the bid state.
         */
        private int state;
        private int priceStatus;
        /**
         * Raw text from the json; no date parsing is done here.
         */
        private String createTime;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getPriceStatus() {
            return priceStatus;
        }

        public void setPriceStatus(int priceStatus) {
            this.priceStatus = priceStatus;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}

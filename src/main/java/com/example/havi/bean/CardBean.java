package com.example.havi.bean;

/**
 * 商品卡片消息的内容，以 json 放在文本消息的正文里。字段名就是 json 的 key：收到的消息正文里含有
 * "batchfee" 就被当作卡片（见 MessageBean），所以 batchfee 这个名字不能改。
 */
public class CardBean {
    private int batchfee;
    private String id;
    private String price;
    private String title;
    private String postfee;
    private String postage;
    private int type;
    private String num;
    private String icon;

    public int getBatchfee() {
        return batchfee;
    }

    public void setBatchfee(int batchfee) {
        this.batchfee = batchfee;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

package com.zalviren.goods.module.gods.bean;

/**
 * One page of the home banner (index/banner).
 */
public class BannerBean {
    /**
     * The field name must equal the json key image_url, since Gson maps by field name.
     */
    private String image_url;
    /**
     * The web page the banner opens
     */
    private String link;

    public String getImage_url() {
        return image_url;
    }

    public String getLink() {
        return link;
    }
}

/*
 * Read-only data of one survey report, filled by json parsing, so field names are the json keys.
 * Callers treat any status other than 0 as finished.
 */
package com.zalviren.goods.module.mine.survevor.bean;

/**
 * One survey report of report/myReportInfo.
 */
public class SurvevorBean {
    private String id;
    /**
     * 0 未完成, other 已完成
     */
    private int status;
    private String goodsName;
    /**
     * 毫秒时间戳
     */
    private long time;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public long getTime() {
        return time;
    }
}

/*
 * Holds a user's profile, account status and activity counters as a plain data object with
 * getters, and setters for most fields. Nearly every value is a string, counters included, so
 * callers must parse them before doing arithmetic; only the VIP flag and like count are ints.
 * Unset string fields read null, while the two int fields read 0.
 */
package com.zalviren.goods.module.mine.bean;

public class UserInfoBean {
    private String account;

    /**
     * Account name and password for a separate tengxun login, kept beside the app account and set
     * through their own setters.
     */
    private String tengxunAccount;

    private String tengxunPassword;

    private String deviceToken;

    private String sex;

    private String ide;

    private String numID;

    private String phone;

    private String headUrl;

    private String signature;//个性签名

    private String city;//城市

    private String level;//等级

    private String empirical;//经验

    private String property;

    private String finch;

    private String nickName;//昵称

    /**
     * Counters here and below are strings; null means no value was set, which is not the same as
     * "0".
     */
    private String attentionNumber;//关注数量

    private String isVerify;

    private String accountStatus;

    private String collectNumber;//收藏数量

    /**
     * Primitive, so it reads 0 until set; a 0 here cannot be told apart from a value that was
     * never filled in.
     */
    private int isVip;

    private int likeNumber;

    /**
     * From this field on there are no setters, so these values can be filled only from inside the
     * class or through reflection.
     */
    private String custPhone;//客服电话

    private String publishNumber;//发布数量

    private String saleNumber;//卖出数量

    private String buyNummber;//买到数量

    private String footPrintNummber;//足迹数量

    /**
     * "1" shows the notice dot on the surveyor entry.
     */
    private String isFinishedReport;

    /**
     * "0" hides the surveyor entry.
     */
    private String isReporter;

    public String getIde() {
        return ide;
    }

    public void setIde(String ide) {
        this.ide = ide;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTengxunAccount() {
        return tengxunAccount;
    }

    public void setTengxunAccount(String tengxunAccount) {
        this.tengxunAccount = tengxunAccount;
    }

    public String getTengxunPassword() {
        return tengxunPassword;
    }

    public void setTengxunPassword(String tengxunPassword) {
        this.tengxunPassword = tengxunPassword;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNumID() {
        return numID;
    }

    public void setNumID(String numID) {
        this.numID = numID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEmpirical() {
        return empirical;
    }

    public void setEmpirical(String empirical) {
        this.empirical = empirical;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getFinch() {
        return finch;
    }

    public void setFinch(String finch) {
        this.finch = finch;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAttentionNumber() {
        return attentionNumber;
    }

    public void setAttentionNumber(String attentionNumber) {
        this.attentionNumber = attentionNumber;
    }

    public String getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(String isVerify) {
        this.isVerify = isVerify;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getCollectNumber() {
        return collectNumber;
    }

    public void setCollectNumber(String collectNumber) {
        this.collectNumber = collectNumber;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    /**
     * Returns the stored string as is; nothing in this class checks its format.
     */
    public String getCustPhone() {
        return custPhone;
    }

    public String getPublishNumber() {
        return publishNumber;
    }

    public String getSaleNumber() {
        return saleNumber;
    }

    /**
     * The doubled m in this name and in getFootPrintNummber is part of the getter names, so
     * renaming them changes any bean mapping that uses getter names.
     */
    public String getBuyNummber() {
        return buyNummber;
    }

    public String getFootPrintNummber() {
        return footPrintNummber;
    }

    public String getIsFinishedReport() {
        return isFinishedReport;
    }

    public String getIsReporter() {
        return isReporter;
    }
}

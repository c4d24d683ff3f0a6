/*
 * Holds one top-level category record as Gson builds it from the "categoryList" JSON array in
 * HomeFragment. It has no logic of its own: each field has a plain setter and getter. HomeFragment
 * reads only the name and id of each bean, using them as tab titles and tab ids.
 */
package com.zalviren.goods.module.category.bean;

public class FirstCategoryBean {

    private int showIndex;
    private String keywords;
    private String level;
    private String wapBannerUrl;
    private String bannerUrl;
    private String frontDesc;
    private int type;
    /**
     * The id of the enclosing category. No code here relates it to id.
     */
    private int parentId;
    private String frontName;
    private int isShow;
    private String imgUrl;
    private int sortOrder;
    /**
     * Used as the tab title, appended after the three fixed tabs.
     */
    private String name;
    /**
     * A string flag that is separate from the boolean isCheck. Nothing here keeps the two in step.
     */
    private String checked;
    /**
     * Kept as a raw String rather than as a list of beans.
     */
    private String subCategoryList;
    /**
     * HomeFragment converts this to a String for its tab id list, so it sits beside the fixed
     * negative ids.
     */
    private int id;
    private String iconUrl;
    /**
     * Not set by any setter in the field list above. It changes only through setCheck.
     */
    private boolean isCheck;

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setWapBannerUrl(String wapBannerUrl) {
        this.wapBannerUrl = wapBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setFrontDesc(String frontDesc) {
        this.frontDesc = frontDesc;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setFrontName(String frontName) {
        this.frontName = frontName;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public void setSubCategoryList(String subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLevel() {
        return level;
    }

    public String getWapBannerUrl() {
        return wapBannerUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getFrontDesc() {
        return frontDesc;
    }

    public int getType() {
        return type;
    }

    public int getParentId() {
        return parentId;
    }

    public String getFrontName() {
        return frontName;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public String getChecked() {
        return checked;
    }

    public String getSubCategoryList() {
        return subCategoryList;
    }

    public int getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The accessor pair follows the boolean naming pattern, isCheck() and setCheck(), so there is
     * no getIsCheck or setIsCheck.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}

/*
 * Gson-filled, read-only tree with two levels: groups, each holding a list of sub categories that
 * have an id, a name and a banner image url. There are no setters, so values come only from
 * parsing.
 */
package com.zalviren.goods.module.category.bean;

import java.util.List;

/**
 * The second level of a category (catalog/current): its groups, each with the sub categories that
 * goods are filed under.
 */
public class SecondCategotyBean {

    /**
     * Null rather than empty when the reply has no currentCategory; the same holds for
     * subCategoryList.
     */
    private List<CurrentCategoryBean> currentCategory;

    public List<CurrentCategoryBean> getCurrentCategory() {
        return currentCategory;
    }

    public static class CurrentCategoryBean {
        private String name;
        private List<SubCategoryListBean> subCategoryList;

        public String getName() {
            return name;
        }

        public List<SubCategoryListBean> getSubCategoryList() {
            return subCategoryList;
        }

        public static class SubCategoryListBean {
            private int id;
            private String name;
            private String wapBannerUrl;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getWapBannerUrl() {
                return wapBannerUrl;
            }
        }
    }
}

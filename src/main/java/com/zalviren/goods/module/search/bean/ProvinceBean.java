package com.zalviren.goods.module.search.bean;

import java.util.List;

/**
 * A list of regions (region/provinceList, region/cityList, region/countyList); CityBean and
 * AddressBean are the same list under the names their screens use.
 */
public class ProvinceBean {

    /**
     * Shared by the three region lists. A change to ListBean also changes CityBean and
     * AddressBean, which add nothing of their own.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * The region id is an int, while agencyId is a string.
         */
        private int id;
        private String name;
        /**
         * 区县的代理id, sent as regionId when searching a county
         */
        private String agencyId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAgencyId() {
            return agencyId;
        }
    }
}

package com.zalviren.goods.module.search.bean;

/**
 * The counties of a city (region/countyList); the same list as ProvinceBean.
 */
public class AddressBean extends ProvinceBean {
}

package com.zalviren.goods.module.search.bean;

/**
 * The cities of a province (region/cityList); the same list as ProvinceBean.
 */
public class CityBean extends ProvinceBean {
}

package com.zalviren.goods.module.main.bean;

/**
 * Another user's profile as UserHelper.saveOtherUserInfo stores it; nothing fills it yet.
 */
public class OtherUserInfoBean {
}

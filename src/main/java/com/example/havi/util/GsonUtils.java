package com.example.havi.util;

/**
 * 聊天模块里的名字；实现就是 com.zalviren.goods.utils.GsonUtils。
 */
public class GsonUtils extends com.zalviren.goods.utils.GsonUtils {
}

package com.example.havi.util;

/**
 * 聊天模块里的名字；实现就是 com.zalviren.goods.utils.LogUtil。
 */
public class LogUtil extends com.zalviren.goods.utils.LogUtil {
}

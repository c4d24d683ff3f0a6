package com.zalviren.goods.utils;

/**
 * Same as LogUtil.
 */
public class LogCatUtil extends LogUtil {
}

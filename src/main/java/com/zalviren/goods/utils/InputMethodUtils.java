package com.zalviren.goods.utils;

/**
 * 输入法工具类: the same as com.example.havi.util.InputMethodUtils.
 */
public class InputMethodUtils extends com.example.havi.util.InputMethodUtils {
}

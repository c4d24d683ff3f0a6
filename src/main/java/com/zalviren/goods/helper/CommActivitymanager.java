/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalviren.goods.helper;

public class CommActivitymanager {
}

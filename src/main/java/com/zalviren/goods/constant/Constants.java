/*
 * Defines two integer request codes for picture and crop results.
 */
package com.zalviren.goods.constant;

public class Constants {

    public final static int PICTUREREQUESTOK = 0x00010084;
    public final static int CROPREQUESTOK=0x00010085;
}

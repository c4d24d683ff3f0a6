/*
 * Constant message type codes: string codes 0 for basic and 13 for card messages, and integer
 * codes paired by direction, receive even and send odd from 0 to 11, with the card pair reversed
 * as send 13, receive 14, and 12 unassigned.
 */
package com.example.havi.helper;

public class MessageTypes {

    public static final String BASIC_MESSAGE = "0";
    public static final String CARD_MESSAGE = "13";

    public static final int TXT_RECEIVE = 0;
    public static final int TXT_SEND = 1;
    public static final int IMAGE_RECEIVE = 2;
    public static final int IMAGE_SEND = 3;
    public static final int VOICE_RECEIVE = 4;
    public static final int VOICE_SEND = 5;
    public static final int VIDEO_RECEIVE = 6;
    public static final int VIDEO_SEND = 7;
    public static final int FILE_RECEIVE = 8;
    public static final int FILE_SEND = 9;
    public static final int LOCATION_RECEIVE = 10;
    public static final int LOCATION_SEND = 11;

    public static final int CARD_SEND = 13;
    public static final int CARD_RECEIVE = 14;
}

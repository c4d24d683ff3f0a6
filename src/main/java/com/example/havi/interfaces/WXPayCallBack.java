/*
 * Receives a payment outcome: success, failure or cancellation, one method each.
 */
package com.example.havi.interfaces;

public interface WXPayCallBack {

    void paySuccess();

    void payFail();

    void payCancle();

}

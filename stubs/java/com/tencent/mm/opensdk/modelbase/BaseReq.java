/*
 * Stand-in for the WeChat open SDK's request base (com.tencent.mm.opensdk.modelbase): see
 * com.tencent.mm.opensdk.openapi.WXAPIFactory.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

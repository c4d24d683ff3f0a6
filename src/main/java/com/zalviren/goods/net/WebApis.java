/*
 * Builds web page addresses by appending hash-route paths to one base string. Each constant is
 * resolved at compile time, so changing headUrl moves every page at once.
 */
package com.zalviren.goods.net;

public interface WebApis {
    /**
     * Every page URL below is this prefix plus a route, so it must end where the routes begin.
     */
    public String headUrl="https://app.example/daihuo//h5/#/";
    public String personInfo=headUrl+"my/myInfo";
    public String myRelease=headUrl+"my/myRelease";
    public String myCollect=headUrl+"my/myCollect";
    public String myFootprint=headUrl+"my/myFootprint";
    /**
     * Resolves to the same string as personInfo.
     */
    public String userInfo=headUrl+"my/myInfo";
    public String myNotice=headUrl+"my/myAttention";
    public String publishGoods=headUrl+"goods/release";
    public String myWallet=headUrl+"my/wallet";
    public String sellCenter=headUrl+"my/sellCenter";
    public String buyCenter=headUrl+"my/buyCenter";
    public String locationManager=headUrl+"my/addressList";
    public String detail=headUrl+"my/feedback";
    public String showSurvevor=headUrl+"my/reportInfo";
    public String editSurvevor=headUrl+"my/reportEdit";
    public String showUserInfo=headUrl+"my/userInfo";
    public String goodsDetail=headUrl+"goods/detail";
}

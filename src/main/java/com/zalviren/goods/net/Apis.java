/*
 * Holds the server endpoint URLs as string constants, all under one base path. Requests reach the
 * network layer with one of these strings as the target URL. RequestModel also compares two of
 * them, login and payJpYj, against the request URL to decide how result codes 10006 and 10007 are
 * delivered. Changing either of those two strings changes that branching as well as the target.
 */
package com.zalviren.goods.net;

/**
 * Fields declared in an interface are implicitly public static final, so each entry is a
 * compile-time constant that needs no instance.
 */
public interface Apis {
    public String vercode = "https://app.example/daihuo/api/account/sendVerifyCode";
    /**
     * RequestModel.success checks this exact string: a 10006 reply reaches onOk for this URL,
     * while any other URL triggers the global bind-phone prompt.
     */
    public String login = "https://app.example/daihuo/api/account/login";
    public String updataPwd = "https://app.example/daihuo/api/account/updatePwd";
    public String regedit = "https://app.example/daihuo/api/account/register";
    public String getPersonInfo = "https://app.example/daihuo/api/account/getAccountInfo";
    public String getcountry = "https://app.example/daihuo/api/region/countyList";//获取区县
    public String getProvince = "https://app.example/daihuo/api/region/provinceList";//获取省
    public String getCity = "https://app.example/daihuo/api/region/cityList";//获取市
    public String bannerUrl="https://app.example/daihuo/api/index/banner";//获取banner
    public String getjinXuanGoods="https://app.example/daihuo/api/goods/jxIndex";//获取首页
    public String wish="https://app.example/daihuo/api/goods/saveWish";//寻物启示保存接口
    public String wishKeyWordList="https://app.example/daihuo/api/goods/wishList";//寻物启示列表
    public String commitJpPrice="https://app.example/daihuo/api/jp/commitJpPrcie";//保存竞拍价格
    public String getGoodsList="https://app.example/daihuo/api/goods/hyIndex";//获取商品列表
    public String searchByRequirement="https://app.example/daihuo/api/goods/list";//条件查找商品
    public String getCategory="https://app.example/daihuo/api/catalog/index";//获取一级分类

    public String searchHotKeyWord="https://app.example/daihuo/api/search/keywords";//获取热门搜索关键词
    public String getSecondeCategory="https://app.example/daihuo/api/catalog/current";//获取二级分类
    public String systemMessageList="https://app.example/daihuo/api/chatlog/detailList";//获取系统消息列表
    public String deleteSystemMessage="https://app.example/daihuo/api/chatlog/delete";//删除系统消息列表的内容
    public String addChatRecord="https://app.example/daihuo/api/chatlog/save";//添加聊天记录
    public String messageList="https://app.example/daihuo/api/chatlog/list";//获取聊天记录
    public String getShopInfoByShopId="https://app.example/daihuo/api/goods/detailOfChat";//根据shopid 获取shopinfo
    public String getSystemtMessageAvater="https://app.example/daihuo/api/chatlog/getSysPicUrl";//获取系统消息头像
    public String uploadToken="https://app.example/daihuo/api/upload/getToken";//上传token
    public String myReportInfoList="https://app.example/daihuo/api/report/myReportInfo";//调查问卷列表

    public String accressLiveRoom="https://app.example/daihuo/api/live/acrossLiveRoom";//进入直播间
    public String createLiveRoom="https://app.example/daihuo/api/live/createRoom";//创建直播间
    public String getLiveAuthState="https://app.example/daihuo/api/account/getVerifyState";//获取主播认证信息
    public String liveRoomList="https://app.example/daihuo/api/live/getRoomList";//获取直播间列表
    /**
     * Meant to be polled repeatedly while in a live room; each reply carries current host
     * information.
     */
    public String getLiveInfo="https://app.example/daihuo/api/live/heartBeat";//心跳返回主播信息
    public String liveNotice="https://app.example/daihuo/api/account/attentionAccount";//新关注
    public String getLiveShop="https://app.example/daihuo/api/goods/myLvbGoods";//获取我的直播商品列表
    public String shoucan="https://app.example/daihuo/api/collect/addordelete";//加入收藏

    /**
     * RequestModel.success delivers code 10007 to onOk only when the request URL equals this
     * string exactly.
     */
    public String payJpYj="https://app.example/daihuo/api/pay/payJpYj";//支付竞拍押金
}

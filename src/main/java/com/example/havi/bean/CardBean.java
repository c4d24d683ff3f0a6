package com.example.havi.bean;

/**
 * 商品卡片消息的内容，以 json 放在文本消息的正文里：就是商品信息 GoodsInfoEntity 的字段。收到的消息正文里含有
 * "batchfee" 就被当作卡片（见 MessageBean），所以 batchfee 这个名字不能改。
 */
public class CardBean extends ChatShopInfoBean.GoodsInfoEntity {
}

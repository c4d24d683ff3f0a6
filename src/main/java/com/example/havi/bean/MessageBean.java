/*
 * Normalizes the sender, receiver, group and custom type details attached to a chat message into
 * one bean. mapToBean picks one of two layouts from the extension map: a JSON string under "ext"
 * parsed into IOSChatMessageBean, or flat keys named as IOSChatMessageBean.beanToMap writes them.
 * In both, the custom type can fall back to inspecting the EMMessage text, and beanToMap flattens
 * the bean back into a map under its own field names.
 */
package com.example.havi.bean;

import android.text.TextUtils;

import com.example.havi.helper.MessageTypes;
import com.example.havi.util.GsonUtils;
import com.example.havi.util.LogUtil;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.HashMap;
import java.util.Map;

public class MessageBean {
    private String userId;
    private String chatId;
    private String nickName;
    private String avatar;
    private String toUserId;
    private String toNickName;
    private String toAvatar;
    private String groupAvatar;
    private String groupName;
    private String customMessageType;  /* 自定义的消息Type类型 */

    /**
     * customMessageType is exposed as getType/setType; mapToBean fills it with a MessageTypes
     * constant or with the string found under customMessageType.
     */
    public String getType() {
        return customMessageType;
    }
    public void setType(String customMessageType) {
        this.customMessageType = customMessageType;
    }

    /**
     * The to* getters return null when unset, unlike the group and sender getters below, which map
     * null to an empty string.
     */
    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public String getGroupAvatar() {
        return groupAvatar == null ? "" : groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatId() {
        return chatId == null ? "" : chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    /**
     * Reads fields directly rather than through the getters, so unset fields go in as null values;
     * the keys are the field names, not the uid/easemob_id keys that mapToBean's flat branch
     * reads.
     */
    public Map<String, String> beanToMap() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("chatId", chatId);
        params.put("nickName", nickName);
        params.put("avatar", avatar);
        params.put("toUserId", toUserId);
        params.put("toNickName", toNickName);
        params.put("toAvatar", toAvatar);
        params.put("groupAvatar", groupAvatar);
        params.put("groupName", groupName);
        params.put("customMessageType", customMessageType);
        return params;
    }

    /**
     * Both chatId and ext are cast to String, so another type stored there throws
     * ClassCastException. A non-empty ext string with a null chatId selects the JSON branch; a
     * non-empty ext string together with a chatId returns a bean with nothing set, whose getType
     * is null; otherwise the flat branch runs.
     */
    public static MessageBean mapToBean(Map<String, Object> ext, EMMessage message) {
        String chatId = (String) ext.get("chatId");
        String stringAttribute = (String) ext.get("ext");
        MessageBean bean = new MessageBean();
        if (!TextUtils.isEmpty(stringAttribute)) {  /* ios数据 */
            if (chatId == null) { /* 证明没有该属性便是ios */
                // Newlines are stripped from the JSON before parsing. easemob_id becomes userId
                // and the numeric uid becomes chatId; for example, uid 42 gives chatId "42".
                IOSChatMessageBean iosChatMessageBea = GsonUtils.jsonToBean(stringAttribute.replaceAll("\n",""), IOSChatMessageBean.class); /* 解析ios */
                bean.setUserId(String.valueOf(iosChatMessageBea.getEasemob_id()));
                bean.setChatId(String.valueOf(iosChatMessageBea.getUid()));
                bean.setNickName(iosChatMessageBea.getDisplay_name());
                bean.setAvatar(iosChatMessageBea.getAvatar());
                bean.setToUserId(iosChatMessageBea.getTo_id());
                bean.setToNickName(iosChatMessageBea.getChat_title());
                bean.setToAvatar(iosChatMessageBea.getChat_avatar());
                bean.setGroupAvatar("");
                bean.setGroupName("");
                // When the key is present its value decides, with a null or empty value read as
                // BASIC_MESSAGE.
                if(ext.containsKey("customMessageType")){
                    String type = (String) ext.get("customMessageType");
                    if (TextUtils.isEmpty(type)) {
                        bean.setType(MessageTypes.BASIC_MESSAGE);
                    }else {
                        bean.setType(type );
                    }
                }else {
                    // Without that key the type comes from the message: a text body containing
                    // batchfee anywhere gives CARD_MESSAGE, while any other text, a non-text
                    // message or a null message gives BASIC_MESSAGE.
                    if (message != null) {
                        EMMessage.Type type = message.getType();
                        if (type==EMMessage.Type.TXT){
                            EMTextMessageBody emTextMessageBody = (EMTextMessageBody) message.getBody();
                            LogUtil.e("聊天适配器文本","文本:"+emTextMessageBody.getMessage().trim());
                            if (emTextMessageBody.getMessage().contains("batchfee")){
                                bean.setType(MessageTypes.CARD_MESSAGE);
                            }else {
                                bean.setType(MessageTypes.BASIC_MESSAGE);
                            }
                        }else {
                            bean.setType(MessageTypes.BASIC_MESSAGE);
                        }
                    }else {
                        bean.setType(MessageTypes.BASIC_MESSAGE);
                    }
                }
            }
        } else {  /* 自己的数据 */
            // Concatenation turns a missing key into the text "null", so no field is null after
            // this branch; uid becomes userId and easemob_id becomes chatId.
            bean.setUserId("" + ext.get("uid"));
            bean.setChatId("" + ext.get("easemob_id"));
            bean.setNickName("" + ext.get("display_name"));
            bean.setAvatar("" + ext.get("avatar"));
            bean.setToUserId("" + ext.get("to_id"));
            bean.setToNickName("" + ext.get("chat_title"));
            bean.setToAvatar("" + ext.get("chat_avatar"));
            bean.setGroupAvatar("" + ext.get("groupAvatar"));
            bean.setGroupName("" + ext.get("groupName"));
            // This branch never reads customMessageType; the type is always derived from the
            // message body, as in the JSON branch.
            if (message!=null) {
                EMMessage.Type type = message.getType();
                if (type==EMMessage.Type.TXT){
                    EMTextMessageBody emTextMessageBody = (EMTextMessageBody) message.getBody();
                    LogUtil.e("聊天适配器文本","文本:"+emTextMessageBody.getMessage().trim());
                    if (emTextMessageBody.getMessage().contains("batchfee")){
                        bean.setType(MessageTypes.CARD_MESSAGE);
                    }else {
                        bean.setType(MessageTypes.BASIC_MESSAGE);
                    }
                }else {
                    bean.setType(MessageTypes.BASIC_MESSAGE);
                }
            }else {
                bean.setType(MessageTypes.BASIC_MESSAGE);
            }
        }
        return bean;
    }
}

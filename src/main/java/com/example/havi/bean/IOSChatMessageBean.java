/*
 * Models the sender, target and chat details a message carries in its extension data, with
 * snake_case fields that line up with the JSON keys MessageBean.mapToBean parses through
 * GsonUtils. beanToMap flattens some of the fields into a string map, and mapToBean reads such a
 * map back through ext.get. Getters return fields unchanged, so unset Strings come back as null.
 */
package com.example.havi.bean;

import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

public class IOSChatMessageBean {
    private int uid;
    private int sex;
    private int type;
    private String avatar;
    private boolean is_group;
    private String display_name;
    private String chat_title;
    private String to_id;
    private int class_id;
    private String easemob_id;
    private String chat_avatar;
    private long create_time;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isIs_group() {
        return is_group;
    }

    public void setIs_group(boolean is_group) {
        this.is_group = is_group;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getChat_title() {
        return chat_title;
    }

    public void setChat_title(String chat_title) {
        this.chat_title = chat_title;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getEasemob_id() {
        return easemob_id;
    }

    public void setEasemob_id(String easemob_id) {
        this.easemob_id = easemob_id;
    }

    public String getChat_avatar() {
        return chat_avatar;
    }

    public void setChat_avatar(String chat_avatar) {
        this.chat_avatar = chat_avatar;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * Writes only ten keys; sex, is_group, class_id and create_time are left out. uid and type
     * become decimal text, while null Strings are stored as null values.
     */
    public Map<String,String> beanToMap(){
        Map<String,String> params= new HashMap<>();
        params.put("uid",String.valueOf(uid));
        params.put("easemob_id",easemob_id);
        params.put("display_name",display_name);
        params.put("avatar",avatar);
        params.put("to_id",to_id);
        params.put("chat_title",chat_title);
        params.put("chat_avatar",chat_avatar);
        // The same avatar and title go in again under the group key names, which mapToBean lets
        // replace the chat_ values when reading.
        params.put("groupAvatar",chat_avatar);
        params.put("groupName",chat_title);
        params.put("type",""+type);
        return params;
    }

    /**
     * Every value passes through string concatenation, so a missing key becomes the text "null"
     * rather than null. uid and type are then parsed with Integer.valueOf: a stored 12 reads back
     * as 12, but a missing or non-numeric entry throws NumberFormatException. The message argument
     * is not read.
     */
    public static IOSChatMessageBean mapToBean(Map<String, Object> ext, EMMessage message) {
        IOSChatMessageBean bean = new IOSChatMessageBean();
        bean.setUid(Integer.valueOf(""+ext.get("uid")));
        bean.setEasemob_id(""+ext.get("easemob_id"));
        bean.setDisplay_name(""+ext.get("display_name"));
        bean.setAvatar(""+ext.get("avatar"));
        bean.setTo_id(""+ext.get("to_id"));
        bean.setChat_title(""+ext.get("chat_title"));
        bean.setChat_avatar(""+ext.get("chat_avatar"));
        // groupAvatar and groupName, when present, replace the chat_avatar and chat_title read
        // just above (beanToMap writes both namings with the same values).
        if (ext.containsKey("groupAvatar")) {
            bean.setChat_avatar(""+ext.get("groupAvatar"));
        }
        if (ext.containsKey("groupName")) {
            bean.setChat_title(""+ext.get("groupName"));
        }
        bean.setType(Integer.valueOf(""+ext.get("type")));
        return bean;
    }
}

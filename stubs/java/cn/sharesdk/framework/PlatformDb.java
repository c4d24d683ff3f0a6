/*
 * Stand-in for ShareSDK's signed-in account record (cn.sharesdk.framework.PlatformDb): see ShareSDK. The stand-in's
 * accounts have one id, which is also their "unionid".
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId;
    private final String userName;
    private final String userIcon;

    PlatformDb(String userId, String userName, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /**
     * Only "unionid" answers here; ShareSDK stores more keys.
     */
    public String get(String key) {
        return "unionid".equals(key) ? userId : null;
    }
}

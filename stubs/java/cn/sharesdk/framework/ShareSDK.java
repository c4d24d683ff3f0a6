/*
 * Stand-in for ShareSDK (cn.sharesdk), the QQ / WeChat sign-in service: its servers and the QQ / WeChat apps can't be
 * had, so this stand-in signs nobody in. A platform's authorize() answers onError unless the platform's client app is
 * installed on the device (the same PackageManager check as MainApplication.isQQClientAvailable / isWeixinAvilible:
 * com.tencent.mobileqq for QQ, com.tencent.mm for WeChat) and an account has been given for that platform.
 * For tests only: setAccountForTest (a test's own call) gives the platform the account to answer with; the test marks
 * the client installed by installing its package in the device's PackageManager.
 */
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareSDK {
    static final Map<String, PlatformDb> ACCOUNTS = new ConcurrentHashMap<>();

    /**
     * For tests only: the account (id, nickname, avatar URL) that platformName (QQ.NAME / Wechat.NAME) signs in
     * with from now on; null id removes it.
     */
    public static void setAccountForTest(String platformName, String id, String nickname, String avatar) {
        if (id == null) {
            ACCOUNTS.remove(platformName);
        } else {
            ACCOUNTS.put(platformName, new PlatformDb(id, nickname, avatar));
        }
    }

    /** The platform of that name, or null for a name this stand-in doesn't know. */
    public static Platform getPlatform(String name) {
        // Only QQ and Wechat exist here; ShareSDK itself knows many more platforms.
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        return null;
    }
}

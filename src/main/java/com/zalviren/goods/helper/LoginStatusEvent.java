/*
 * Event carrying a login or logout status, posted by UserHelper through EventBus whenever the
 * session changes.
 */
package com.zalviren.goods.helper;

public class LoginStatusEvent {
    private LoginStatus loginStatus;

    public LoginStatusEvent(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public enum LoginStatus {
        LOGIN,LOGINOUT
    }
}

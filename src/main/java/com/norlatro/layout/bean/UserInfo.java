/*
 * Account record with getters only. Its fields are set by the constructors, by HttpToolkit mapping
 * a login response onto this class, or from LocalUserStore rows.
 */
package com.norlatro.layout.bean;

/**
 * 用户信息，由账号服务器返回，或从本地保存的用户读出
 */

public class UserInfo {
    private String userName;
    private String account;
    private String password;
    private String accessToken;
    private String refreshToken;
    private String loginType;

    /**
     * Leaves every field null.
     */
    public UserInfo() {
    }

    /**
     * 复制一份用户信息，withPassword 为 false 时不带密码
     */
    public UserInfo(UserInfo userInfo, boolean withPassword) {
        // Copies the source field by field; userInfo must not be null.
        this.userName = userInfo.userName;
        this.account = userInfo.account;
        // With withPassword false, the copy's password is null rather than empty. For example,
        // copying a record whose password is "abc" gives null.
        this.password = withPassword ? userInfo.password : null;
        this.accessToken = userInfo.accessToken;
        this.refreshToken = userInfo.refreshToken;
        this.loginType = userInfo.loginType;
    }

    /**
     * User name comes before account, the order LocalUserStore.queryLatest uses when it passes its
     * columns.
     */
    public UserInfo(String userName, String account, String password, String accessToken, String refreshToken, String loginType) {
        this.userName = userName;
        this.account = account;
        this.password = password;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.loginType = loginType;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getLoginType() {
        return loginType;
    }
}

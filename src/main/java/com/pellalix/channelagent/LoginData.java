/*
 * Token and account id filled in by the agent through setters; Gson writes the two fields under
 * their own names when LoginCallBack sends them.
 */
package com.pellalix.channelagent;

/**
 * 登录结果，经 Accessor.LoginCallBack 发给游戏。
 */
public class LoginData {
    private String Token;
    private String AccountId;

    public void SetToken(String token) {
        Token = token;
    }

    public void SetAccountId(String accountId) {
        AccountId = accountId;
    }
}

/*
 * Stand-in, not the real channel SDK: the sign-in result, a session token and the numeric
 * channel user id.
 */
package com.hyup.sdk.verify;

public class UToken {
    private final String token;
    private final long userID;

    public UToken(String token, long userID) {
        this.token = token;
        this.userID = userID;
    }

    public String getToken() {
        return token;
    }

    public long getUserID() {
        return userID;
    }
}

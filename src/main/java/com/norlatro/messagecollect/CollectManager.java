/*
 * Synchronized lazy singleton that holds one user id in memory. The id is null until
 * setUserUniqueID is called, and it is not persisted.
 */
package com.norlatro.messagecollect;

/**
 * 信息收集，记录当前用户的唯一标识
 */

public class CollectManager {
    private static CollectManager mInstance;
    private String userUniqueID;

    private CollectManager() {
    }

    public static synchronized CollectManager getInstance() {
        if (mInstance == null) {
            mInstance = new CollectManager();
        }
        return mInstance;
    }

    public String getUserUniqueID() {
        return userUniqueID;
    }

    public void setUserUniqueID(String userUniqueID) {
        this.userUniqueID = userUniqueID;
    }
}

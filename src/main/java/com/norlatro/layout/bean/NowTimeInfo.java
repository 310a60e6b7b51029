/*
 * Holder for settings sent by the server. Most fields have getters but no setters, so they stay
 * null or false unless something outside the class fills them. Only the two phone-binding flags
 * can be changed through setters.
 */
package com.norlatro.layout.bean;

/**
 * 服务器下发的实名、支付限制、认证时机和 OSS 配置
 */

public class NowTimeInfo {
    /**
     * The status and timing values are plain strings, and their allowed values are not checked
     * here.
     */
    private String certificationsStatus;
    private String payRestrictStatus;
    private String authTiming;
    /**
     * Both flags default to false and are the only fields with setters, so code can override them
     * after the object is filled.
     */
    private boolean forceBindPhoneByLogin;
    private boolean forceBindPhoneByRegister;
    private AliOSSData aliOSSData;

    public String getCertificationsStatus() {
        return certificationsStatus;
    }

    public String getPayRestrictStatus() {
        return payRestrictStatus;
    }

    public String getAuthTiming() {
        return authTiming;
    }

    public boolean isForceBindPhoneByLogin() {
        return forceBindPhoneByLogin;
    }

    public void setForceBindPhoneByLogin(boolean forceBindPhoneByLogin) {
        this.forceBindPhoneByLogin = forceBindPhoneByLogin;
    }

    public boolean isForceBindPhoneByRegister() {
        return forceBindPhoneByRegister;
    }

    public void setForceBindPhoneByRegister(boolean forceBindPhoneByRegister) {
        this.forceBindPhoneByRegister = forceBindPhoneByRegister;
    }

    public AliOSSData getAliOSSData() {
        return aliOSSData;
    }

    /**
     * Nested holder for the storage endpoint, bucket and key pair. It has getters only, and
     * getAliOSSData returns null when it is absent.
     */
    public static class AliOSSData {
        /**
         * Field names are used as spelled, so any key-based filling must match these spellings.
         */
        private String accesKey;
        private String bucket;
        private String endPoint;
        private String serectKey;

        public String getAccesKey() {
            return accesKey;
        }

        public String getBucket() {
            return bucket;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public String getSerectKey() {
            return serectKey;
        }
    }
}

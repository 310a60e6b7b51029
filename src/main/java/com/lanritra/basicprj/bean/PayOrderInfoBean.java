/*
 * Mutable holder for one payment order: the amount, the product it buys and the player and server
 * it is for. CsdkViewInf.csdkPay receives it together with the server's order result. Nothing here
 * validates the values, so unset strings stay null and an unset amount stays 0.0.
 */
package com.lanritra.basicprj.bean;

/**
 * 支付订单信息，金额以元为单位
 */
public class PayOrderInfoBean {
    /**
     * Amount in yuan as a double, so a price of 6 yuan is 6.0. Any conversion to smaller units is
     * up to the code that reads it.
     */
    private double amount;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Every player and server field is a string, the level included, so level 12 is carried as
     * "12".
     */
    private String playerCode;
    private String playerLevel;
    private String playerName;
    private String serverNum;
    private String serverName;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getPlayerCode() {
        return playerCode;
    }

    public void setPlayerCode(String playerCode) {
        this.playerCode = playerCode;
    }

    public String getPlayerLevel() {
        return playerLevel;
    }

    public void setPlayerLevel(String playerLevel) {
        this.playerLevel = playerLevel;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getServerNum() {
        return serverNum;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

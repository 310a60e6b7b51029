/*
 * Stand-in for the login/pay SDK that MainAgent uses (the real SDK cannot be had here): a plain
 * sign-in and billing stand-in with only the members MainAgent calls.
 */
package com.oding.gamesdk.model.params;

public class OUniPayParams {
    private String userName;
    private double amount;
    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    private String gameServerId;
    private String gameServerName;
    private String extra;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "userName=" + userName + ", amount=" + amount + ", orderId=" + orderId + ", productId=" + productId
                + ", productName=" + productName + ", productDesc=" + productDesc + ", roleId=" + roleId
                + ", roleName=" + roleName + ", gameServerId=" + gameServerId + ", gameServerName=" + gameServerName
                + ", extra=" + extra;
    }
}

/*
 * Purchase request fields, set only in the constructor and read through getters, so the object
 * does not change after creation.
 */
package com.pellalix.channelagent;

/**
 * 游戏发起的购买请求。
 */
public class MaiRequest {
    private String OrderId;
    private String ProductId;
    private String ProductName;
    /**
     * The amount is kept as text; nothing here parses it or fixes its unit.
     */
    private String MoneyAmount;

    public MaiRequest(String orderId, String productId, String productName, String moneyAmount) {
        OrderId = orderId;
        ProductId = productId;
        ProductName = productName;
        MoneyAmount = moneyAmount;
    }

    public String GetOrderId() {
        return OrderId;
    }

    public String GetProductId() {
        return ProductId;
    }

    public String GetProductName() {
        return ProductName;
    }

    public String GetMoneyAmount() {
        return MoneyAmount;
    }
}

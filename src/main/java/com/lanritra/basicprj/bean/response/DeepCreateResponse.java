/*
 * Holds the order id returned by the server-side order creation; csdkPay receives it next to the
 * client order details.
 */
package com.lanritra.basicprj.bean.response;

/**
 * 聚合服务端下单结果
 */
public class DeepCreateResponse {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}

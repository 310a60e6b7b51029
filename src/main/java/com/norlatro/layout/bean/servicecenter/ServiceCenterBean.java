/*
 * Serializable so that it can be placed in a fragment's argument Bundle; ServiceCenterFragment
 * reads it back under key_data.
 */
package com.norlatro.layout.bean.servicecenter;

import java.io.Serializable;

/**
 * 客服数据：serviceType 为 "0" 客服中心、"1" 在线客服、"2" 邮箱、"3" 二维码，serviceTypeDesc 为对应内容
 */

public class ServiceCenterBean implements Serializable {
    private String serviceType;
    private String serviceTypeDesc;

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeDesc() {
        return serviceTypeDesc;
    }
}

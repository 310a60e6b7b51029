/*
 * Stand-in, not the real channel SDK: the listener that HYUPPlatform.init takes, with the
 * callbacks ChannelSDK implements.
 */
package com.hyup.sdk.platform;

import com.hyup.sdk.HYUPOrder;
import com.hyup.sdk.ProductQueryResult;
import com.hyup.sdk.verify.URealNameInfo;
import com.hyup.sdk.verify.UToken;

import java.util.List;

public interface HYUPInitListener {
    void onLoginResult(int code, UToken userLoginInfo);

    void onSwitchAccount(UToken newToken);

    void onPayResult(int code, String orderID);

    void onSinglePayResult(int code, HYUPOrder order);

    void onInitResult(int code, String msg);

    void onLogout();

    void onDestroy();

    void onProductQueryResult(List<ProductQueryResult> list);

    void onRealnameResult(URealNameInfo realNameInfo);

    void onResult(int code, String msg);
}

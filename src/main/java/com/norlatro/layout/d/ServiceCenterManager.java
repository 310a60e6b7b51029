/*
 * Keeps one process-wide service-center configuration and opens the matching support screen for
 * it. getInstance hands out a lazily built singleton, and setServiceCenterBean stores the data
 * that openServiceCenter later reads, so the bean must be set before opening or the user only sees
 * a toast. openServiceCenter passes the stored bean to dispatchServiceType, which picks a fragment
 * from the bean's service type and pushes it onto the host activity's child fragment stack. The
 * enabled flag is only stored and returned here.
 */
package com.norlatro.layout.d;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.raldanor.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.fragment.CommonWebFragment;
import com.norlatro.layout.fragment.servicecenter.ContactServiceEmailFragment;
import com.norlatro.layout.fragment.servicecenter.ContactServiceQrCodeFragment;
import com.norlatro.layout.fragment.servicecenter.ServiceCenterFragment;

public class ServiceCenterManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ServiceCenterManager instance;
    private boolean enabled;
    private ServiceCenterBean serviceCenterBean = null;

    /**
     * Requires activity to be a Float$TransPluginActivity, since every case casts it. A type
     * string other than "0" to "3" matches no case, so nothing is shown and no message is given.
     */
    private void dispatchServiceType(Activity activity, ServiceCenterBean serviceCenterBean) {
        Log.i("tag", "type: " + serviceCenterBean.getServiceType());
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_data", serviceCenterBean);
        switch (serviceCenterBean.getServiceType()) {
            case "0":
//				显示关闭按钮
                ServiceCenterFragment titleFragment = new ServiceCenterFragment();
                bundle.putBoolean("is_show_close_btn", true);
                titleFragment.setArguments(bundle);
                ((Float$TransPluginActivity) activity).goChildFragmentForward(titleFragment);
                break;
            case "1":
//              处理在线客服
                bundle.clear();
                bundle.putString("title", "在线客服");
                // The description field holds a different value for each type: for "1" it is the
                // page address, for "2" the email and for "3" the QR code image address.
                bundle.putString("url", serviceCenterBean.getServiceTypeDesc());
                bundle.putInt("from_where", 6);
                bundle.putBoolean("is_show_close_btn", true);
                CommonWebFragment fragment = new CommonWebFragment();
                fragment.setArguments(bundle);
                ((Float$TransPluginActivity) activity).goChildFragmentForward(fragment);
                break;
            case "2":
//              处理email
                ContactServiceEmailFragment contactServiceEmailFragment = new ContactServiceEmailFragment();

                bundle.clear();
                bundle.putString("email", serviceCenterBean.getServiceTypeDesc());

                contactServiceEmailFragment.setArguments(bundle);
                ((Float$TransPluginActivity) activity).goChildFragmentForward(contactServiceEmailFragment);
                break;
            case "3":
//              处理二维码图片
                ContactServiceQrCodeFragment contactServiceQrCodeFragment = new ContactServiceQrCodeFragment();

                bundle.clear();
                bundle.putString("qr_code_url", serviceCenterBean.getServiceTypeDesc());

                contactServiceQrCodeFragment.setArguments(bundle);
                ((Float$TransPluginActivity) activity).goChildFragmentForward(contactServiceQrCodeFragment);
                break;
        }
    }

    private ServiceCenterManager() {
        enabled = false;
    }

    public static ServiceCenterManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ServiceCenterManager.class) {
                if (instance == null) {
                    instance = new ServiceCenterManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ServiceCenterBean getServiceCenterBean() {
        return serviceCenterBean;
    }

    public void openServiceCenter(Activity activity) {
        // With no bean set yet, a toast is shown instead of any screen.
        if (serviceCenterBean != null) {
            dispatchServiceType(activity, serviceCenterBean);
        } else {
            ToastUtils.show("(MixSDK)没有客服数据");
        }
    }

    public void setServiceCenterBean(ServiceCenterBean serviceCenterBean) {
        this.serviceCenterBean = serviceCenterBean;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}

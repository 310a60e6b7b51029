/*
 * Shows the description from a ServiceCenterBean passed in the arguments, with an optional close
 * button that finishes the host activity.
 */
package com.norlatro.layout.fragment.servicecenter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.raldanor.resloader.ReflectResource;

/**
 * 客服中心界面，显示客服数据
 */

public class ServiceCenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View view = res.getLayoutView("mixsdk_fragment_service_center");
        TextView descView = (TextView) res.getWidgetView(view, "mixsdk_service_center_tv_desc");
        View closeButton = res.getWidgetView(view, "mixsdk_service_center_tv_close");

        // key_data must hold a ServiceCenterBean. A missing key gives null, and the getter call on
        // the next line then throws NullPointerException.
        ServiceCenterBean bean = (ServiceCenterBean) getArguments().getSerializable("key_data");
        // Only serviceTypeDesc is shown. serviceType is not read, so every type uses this same
        // layout.
        descView.setText(bean.getServiceTypeDesc());
        // A missing flag reads as false, which hides the button.
        closeButton.setVisibility(getArguments().getBoolean("is_show_close_btn") ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}

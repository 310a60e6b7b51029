/*
 * Shows one email address from the email argument, in a layout found by name through
 * ReflectResource.
 */
package com.norlatro.layout.fragment.servicecenter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldanor.resloader.ReflectResource;

/**
 * 客服邮箱界面
 */

public class ContactServiceEmailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View view = res.getLayoutView("mixsdk_fragment_contact_email");
        TextView emailView = (TextView) res.getWidgetView(view, "mixsdk_email_tv_email");
        // Arguments are required. A missing email key gives null, and TextView shows null as empty
        // text.
        emailView.setText(getArguments().getString("email"));
        return view;
    }
}

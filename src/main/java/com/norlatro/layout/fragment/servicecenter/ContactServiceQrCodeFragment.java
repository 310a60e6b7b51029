/*
 * Shows a QR code image loaded from the qr_code_url argument, in a layout found by name through
 * ReflectResource.
 */
package com.norlatro.layout.fragment.servicecenter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldanor.imageloader.ImageLoader;
import com.raldanor.resloader.ReflectResource;

/**
 * 客服二维码界面，图片从网络加载
 */

public class ContactServiceQrCodeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View view = res.getLayoutView("mixsdk_fragment_contact_qr_code");
        ImageView qrCodeView = (ImageView) res.getWidgetView(view, "mixsdk_qr_code_iv");
        // Arguments are required. The url and the target view are handed to ImageLoader, which
        // fills the view.
        ImageLoader.getInstance().loadImage(getArguments().getString("qr_code_url"), qrCodeView, true);
        return view;
    }
}

/*
 * Fragment that shows a titled web page. The layout and widgets are found by resource name through
 * ReflectResource, and the arguments supply the title, the url and whether a close button appears.
 */
package com.norlatro.layout.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldanor.resloader.ReflectResource;

/**
 * 通用网页界面：标题和加载 url 的 WebView
 */

public class CommonWebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View view = res.getLayoutView("mixsdk_fragment_common_web");
        TextView titleView = (TextView) res.getWidgetView(view, "mixsdk_web_tv_title");
        View closeButton = res.getWidgetView(view, "mixsdk_web_tv_close");
        WebView webView = (WebView) res.getWidgetView(view, "mixsdk_web_wv");

        // Arguments must have been set before the fragment is shown. A missing is_show_close_btn
        // reads as false, so the close button is hidden by default.
        Bundle bundle = getArguments();
        titleView.setText(bundle.getString("title"));
        closeButton.setVisibility(bundle.getBoolean("is_show_close_btn") ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        webView.loadUrl(bundle.getString("url"));
        return view;
    }
}

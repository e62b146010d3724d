/*
 * Builds a WebView in code and loads the "uri" argument, or the "html" argument as UTF-8 text/html
 * if there is no uri. With neither argument the page stays blank.
 */
package com.sollator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.family.ui.BaseFragment;

/**
 * A web page (uri) or an HTML text (html) (SubAdminActivity screen 13).
 */
public class WebViewFragment extends BaseFragment {
    public static final String TAG = "WebViewFragment";
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is created each time the view is created, so the content reloads from the
        // arguments every time.
        webView = new WebView(inflater.getContext());
        String uri = getArguments() == null ? null : getArguments().getString("uri");
        String html = getArguments() == null ? null : getArguments().getString("html");
        // When both arguments are present, the uri wins and the html is ignored.
        if (uri != null) {
            webView.loadUrl(uri);
        } else if (html != null) {
            webView.loadData(html, "text/html", "UTF-8");
        }
        return webView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}

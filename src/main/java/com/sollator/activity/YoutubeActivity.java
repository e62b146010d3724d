/*
 * Fills the screen with a WebView built in code, with JavaScript turned on, and loads the address
 * held in the demo_video_url string.
 */
package com.sollator.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.sollator.family.R;

import app.ui.BaseActivity;

/**
 * Shows the app's demo video page.
 */
public class YoutubeActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // JavaScript is enabled before loadUrl so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getString(R.string.demo_video_url));
    }
}

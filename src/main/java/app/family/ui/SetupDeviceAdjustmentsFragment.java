/*
 * Shows a setup web page built for this phone's brand, model and Android version, and reports the
 * outcome to the host activity through SetupDeviceAdjustmentsListener. onResume starts
 * PageLoadCallback in the static sharedTask when connected and no page is loaded. Its background
 * step builds the URL and asks ApiClient whether it is available, and its post step loads the page
 * or reports failure. The WebViewClient sets pageLoaded on success or switches to about:blank and
 * reports failure on a main-page error.
 */
package app.family.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollator.family.R;

import database.ApiClient;
import database.ApiException;
import app.location.AppUtils;
import app.location.BackgroundTask;

import java.lang.ref.WeakReference;

public class SetupDeviceAdjustmentsFragment extends BaseFragment {

    /**
     * Assigned in onAttach; a host activity that does not implement the interface makes onAttach
     * throw.
     */
    public SetupDeviceAdjustmentsListener listener;
    public WebView webView;
    public boolean pageLoaded = false;
    /**
     * This is static, so onStop cancels the check started by whichever instance last ran onResume.
     * A newer instance replaces the reference.
     */
    public static BackgroundTask sharedTask;

    public interface SetupDeviceAdjustmentsListener {
        void onPageLoaded();
        void onSetupFailed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        try {
            listener = (SetupDeviceAdjustmentsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnFaqNotRequiredListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_setup_device_adjustements, container, false);

        webView = (WebView) root.findViewById(R.id.fragment_setup_device_adjustments_wb);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Setting pageLoaded stops onResume from loading the page again. The about:blank
                // page loaded after an error is no loaded page, so onResume tries again.
                if ("about:blank".equals(url)) {
                    return;
                }
                pageLoaded = true;
                listener.onPageLoaded();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl("about:blank");
                listener.onSetupFailed();
            }

            // The older overload serves devices before M and this one serves M and later. Both
            // must react the same way; the older one reports the main page only, so this one
            // leaves a failed image or script alone.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                view.loadUrl("about:blank");
                listener.onSetupFailed();
            }

        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three cases: connected and not loaded starts the availability check, disconnected and
        // not loaded reports failure at once, and an already loaded page does nothing.
        if (AppUtils.isNetworkConnected(getContext()) && !pageLoaded) {
            // Settings are applied before the task starts, so they are in place before
            // onPostExecute calls loadUrl. JavaScript and DOM storage are on, while file and
            // content access are off.
            WebSettings settings = webView.getSettings();
            settings.setDomStorageEnabled(true);

            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);

            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);

            settings.setAllowContentAccess(false);

            sharedTask = new BackgroundTask();
            sharedTask.execute(new PageLoadCallback(this));
        } else if (!pageLoaded) {
            listener.onSetupFailed();
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending task does not keep the fragment
     * reachable; each step skips its work when the fragment is gone.
     */
    public static class PageLoadCallback implements BackgroundTask.Callback {

        public WeakReference<SetupDeviceAdjustmentsFragment> fragmentRef;
        /**
         * Written in doInBackground and read in onPostExecute, which loads it only when the check
         * returned true.
         */
        public String pageUrl;

        public PageLoadCallback(SetupDeviceAdjustmentsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void onPreExecute() {

        }


        @Override
        public Object doInBackground() {

            String deviceBrand = Build.MANUFACTURER.toLowerCase();
            String deviceModel = Build.MODEL.toLowerCase();
            String androidVersion = Build.VERSION.RELEASE;

            SetupDeviceAdjustmentsFragment fragment = fragmentRef.get();

            if (fragment != null) {
                try {
                    pageUrl = buildConfigureUrl(fragment.getContext(), deviceBrand, deviceModel, androidVersion);
                    // The check request appends &check to the page URL, while the WebView later
                    // loads the URL without it.
                    return ApiClient.getInstance(fragment.getContext()).checkUrlAvailability(pageUrl + "&check");
                } catch (ApiException ignored) {
                    ignored.printStackTrace();
                }
            }

            // Reached when the fragment is gone or the API call throws, so onPostExecute handles
            // both as an unavailable page.
            return false;
        }


        @Override
        public void onPostExecute(Object result) {
            Boolean available = (Boolean) result;
            SetupDeviceAdjustmentsFragment fragment = fragmentRef.get();

            if (fragment != null) {
                if (available) {
                    fragment.webView.loadUrl(pageUrl);
                } else {
                    fragment.listener.onSetupFailed();
                }
            }
        }

    }

    /**
     * Brand and model are URL-encoded and the version is appended as is; an empty endpoint falls
     * back to the built-in base. Example: brand acme, model x 1, version 12 gives
     * base/configure?brand=acme&model=x%201&android=12.
     */
    public static String buildConfigureUrl(Context context, String brand, String model, String androidVersion) {
        String baseUrl = !AppUtils.getWebEndpoint(context).isEmpty() ? AppUtils.getWebEndpoint(context) : "https://app.example";
        return baseUrl + "/configure?brand=" + Uri.encode(brand) + "&model=" + Uri.encode(model) + "&android=" + androidVersion;
    }

    @Override
    public void onStop() {
        // A task whose state is 1 is left alone; any other state leads to cancel.
        if (sharedTask != null && sharedTask.state != 1) {
            sharedTask.cancel();
        }
        super.onStop();
    }

    @Override
    public String getScreenName() {
        return "SetupDeviceAdjustmentsFragment";
    }


}

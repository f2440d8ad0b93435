/*
 * Shows the institute's application portal in a WebView. It loads a sign-up page built from
 * AppConfig.PORTAL_URL and AppConfig.instituteId, or shows an error layout with a refresh button
 * when there is no connection. The inner WebViewClient and the fragment share the static
 * AppConfig.loadFailed flag: errors set it, page starts clear it, and becoming visible or tapping
 * refresh reloads while it is set. A load that starts while the fragment is not visible to the
 * user only marks progressPending, and setUserVisibleHint shows the progress dialog once the page
 * is in view. handleBackPress lets the host send Back into the WebView history.
 */
package com.albenia.demoapp.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.core.JsonFactory;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;

import java.io.IOException;

public class ApplyNowFragment extends BaseFragment {
    /**
     * Created in onCreateView, so the client callbacks and setUserVisibleHint check it for null: a
     * visibility hint can arrive before any view exists.
     */
    private ProgressDialog progressDialog = null;
    private WebView webView = null;
    private View errorLayout = null;
    /**
     * Mirrors the last setUserVisibleHint value; onPageStarted reads it to choose between showing
     * the dialog now and deferring it.
     */
    private boolean isUserVisible = false;
    /**
     * Set when a page starts loading while hidden and cleared when any page finishes, so
     * setUserVisibleHint shows the dialog only for a load still in progress.
     */
    private boolean progressPending = false;

    /**
     * Puts the JSON into the fragment's arguments, where onCreate reads it back after creation or
     * recreation.
     */
    public static ApplyNowFragment newInstance(String aboutCollegeJson) {
        ApplyNowFragment fragment = new ApplyNowFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate(Bundle).
        args.putString("about_college", aboutCollegeJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                  final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_webview, container, false);

        errorLayout = view.findViewById(R.id.error_layout);

        View bgComp = view.findViewById(R.id.app_background_banner);
        if (HomeActivity.blurredBanner != null) {
            Drawable d = new BitmapDrawable(getResources(),
                    HomeActivity.blurredBanner);
            bgComp.setBackground(d);
        } else {
            new NetworkImageLoader(getActivity(), 0)
                    .display(
                            HomeActivity.bannerMedia, bgComp);
        }

        webView = (WebView) view.findViewById(R.id.institute_apply_webview);
        webView.setWebViewClient(new ApplyNowWebViewClient());
        progressDialog = new ProgressDialog(getActivity());
        // The user cannot dismiss the dialog; it closes only in onPageFinished or when the page is
        // hidden in setUserVisibleHint.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Offline, the page is not requested at all; the refresh button in the error layout
        // retries through onClick.
        if (NetworkUtils.getConnectionType() == 0) {// no network connection
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            // loadApplyUrl builds the same URL, so the two must be kept in step.
            String simpleUrl = AppConfig.PORTAL_URL + "/caf-login-signup/?institute_id=" + AppConfig.instituteId;
            webView.loadUrl(simpleUrl);
        }

        view.findViewById(R.id.refresh).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String aboutCollegeJson = getArguments().getString("about_college");
            try {
                // The JsonFactory lives on the host activity and is created here on first use, so
                // later users find it set. The cast requires a HomeActivity host, and a parse
                // failure is only logged, so the fragment still loads.
                if (((HomeActivity) getActivity()).parser == null) {
                    ((HomeActivity) getActivity()).parser = new JsonFactory();
                }
                ((HomeActivity) getActivity()).parser.createParser(aboutCollegeJson).nextToken();
            } catch (IOException e) {
                Utils.logError("ApplyNow", e);
            }
        }
    }

    /**
     * Reloads the sign-up page. It does nothing before onCreateView has created the WebView, which
     * setUserVisibleHint can call ahead of.
     */
    private void loadApplyUrl() {
        if (webView != null) {
            String simpleUrl = AppConfig.PORTAL_URL + "/caf-login-signup/?institute_id=" + AppConfig.instituteId;
            webView.loadUrl(simpleUrl);
        }
    }

    private class ApplyNowWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The error layout is hidden only if no error arrived since the page started. After a
            // failed lookup it stays over the blank page.
            if (!AppConfig.loadFailed) {
                errorLayout.setVisibility(View.GONE);
            }
            // Reaching the partner-list page wipes history, form data and cache. canGoBack then
            // turns false, so handleBackPress no longer steps back into the sign-up pages.
            if (url.contains(AppConfig.PORTAL_URL + "/college-partner-list/?institute_id")) {
                webView.clearHistory();
                webView.clearFormData();
                webView.clearCache(true);
            }
            // Any finished page ends the pending state, so a later visibility change does not show
            // a dialog for a load that is already over.
            progressPending = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Every reported error marks the load as failed; onPageStarted clears the flag again
            // for any page except about:blank.
            AppConfig.loadFailed = true;
            // Only a failed host lookup swaps in a blank page and shows the error layout; other
            // errors leave the current page on screen.
            if (errorCode == ERROR_HOST_LOOKUP) {
                webView.loadUrl("about:blank");
                errorLayout.setVisibility(View.VISIBLE);
            }

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Defers to the platform default, which passes main-frame errors on to the older
            // callback above.
            super.onReceivedError(view, request, error);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The blank page shown after a failed lookup keeps the failure, so the error layout
            // stays and the load is tried again when the page is shown.
            if (!url.equals("about:blank")) AppConfig.loadFailed = false;
            // While hidden, the dialog is held back; setUserVisibleHint shows it later if the load
            // has not finished by then.
            if (!isUserVisible) {
                progressPending = true;
            } else {
                // The dialog is skipped for a finishing activity, where it could no longer attach
                // a window.
                if (progressDialog != null && !getActivity().isFinishing()) {
                    progressDialog.show();
                }
            }
        }

        /**
         * Every navigation, including links to other hosts, is loaded in this same WebView and is
         * not handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Returns true when the WebView stepped back in its history, so the host knows Back was used.
     * A false result leaves the press to the host.
     */
    public boolean handleBackPress() {
        boolean success = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            success = true;
        }
        return success;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        try {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                // Becoming visible shows any deferred dialog. When online, it also hides the
                // action bar and retries a load marked as failed.
                if (isVisibleToUser) {
                    if (progressPending && progressDialog != null) {
                        progressDialog.show();
                    }
                    if (NetworkUtils.getConnectionType() != 0) {
                        activity.hideActionBar();
                        if (AppConfig.loadFailed) {
                            loadApplyUrl();
                        }
                    }
                } else {
                    activity.showActionBar();
                }
            }

            // A non-cancelable dialog would stay over whatever page replaces this one, so it is
            // closed when the page is hidden.
            if (!isVisibleToUser && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.refresh:
                // Offline the tap does nothing, leaving the error layout in place.
                if (NetworkUtils.getConnectionType() != 0) {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    loadApplyUrl();
                }
                break;
            default:
                break;
        }
    }
}

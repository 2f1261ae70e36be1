/*
 * Shows a newspaper page in a WebView, loading either the desktop URL ("urlWeb") or the mobile URL
 * ("urlMobile") from the fragment arguments, chosen by the shared Newspaper.isNonMobileSiteActive
 * flag. onCreateView builds the view, saves the WebView's default user agent, links a progress bar
 * to page loading through a WebChromeClient and the inner PageClient, and does the first load.
 * toggleDesktopMode only flips the flag, so showUrl must be called after it to reload with the
 * matching URL and user agent. The lifecycle hooks pause and resume the WebView, and onDestroyView
 * tears it down, while PageClient sends rtsp links to other apps and records URLs in Crashlytics.
 */
package com.fenvonex.russianewspapers;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvonex.russianewspapers.b.SdkVersionChecker;

import java.util.Arrays;

public class WebPageFragment extends Fragment {


    /**
     * Static, so it is shared by every instance; onPageStarted reports it before overwriting it,
     * which makes it the URL of the page started before the current one.
     */
    static String previousUrl = "";
    /**
     * Filled in onCreateView so showUrl can switch back from the desktop agent; it stays empty
     * until a view has been created.
     */
    private static String defaultUserAgent = "";
    /**
     * Bound to the main looper so that progress updates posted through it change the ProgressBar
     * on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WebView webView;
    RelativeLayout container;
    ProgressBar progressBar;
    String webUrl;
    String mobileUrl;
    /**
     * One intent is reused for every share; putExtra replaces the subject and text under the same
     * keys on each call.
     */
    final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);


    /**
     * Only flips the flag and the icon and does not reload; showUrl applies the new mode. The
     * icon shows the mode that the next tap switches to.
     */
    public void toggleDesktopMode(MenuItem item) {
        if (Newspaper.isNonMobileSiteActive) {
            Toast.makeText(getActivity(), getString(R.string.mobile_site_opening), Toast.LENGTH_SHORT).show();
            Newspaper.setNonMobileSiteActive(false);
            item.setIcon(R.drawable.ic_desktop_windows_white);
        } else {
            Toast.makeText(getActivity(), getString(R.string.desktop_site_opening), Toast.LENGTH_SHORT).show();
            Newspaper.setNonMobileSiteActive(true);
            item.setIcon(R.drawable.ic_phone_android_white);
        }
    }

    /**
     * Reads the WebView's own history, so it needs onCreateView to have run and onDestroyView not
     * yet.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        if (webView.canGoBack()) {
            if (webView != null) {
                webView.goBack();
            }
        }
    }

    /**
     * Sends the page title as the subject and the current URL as the text, through a system
     * chooser.
     */
    void share() {
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, webView.getTitle());
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(shareIntent, "Share..."));
    }

    /**
     * Reloads the page for the current mode; any exception is logged to Crashlytics with the URL
     * and stack trace and is not rethrown.
     */
    public void showUrl() {
        try {
            if (Newspaper.isNonMobileSiteActive) {
                // Desktop mode replaces the user agent with this fixed desktop browser string
                // before loading the desktop URL.
                webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
                webView.loadUrl(webUrl);
            } else {
                // Restores the agent saved in onCreateView, so the mobile URL is requested as the
                // WebView normally identifies itself.
                webView.getSettings().setUserAgentString(defaultUserAgent);
                webView.loadUrl(mobileUrl);
            }
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.getInstance().core.log(Log.ERROR, "WebPageFragment.java, showUrl()", webView.getUrl() + ", getStackTrace: " + Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view; the
        // root is the RelativeLayout kept in container for onDestroyView.
        View v = inflater.inflate(R.layout.web_fragment, container, false);
        this.container = (RelativeLayout) v;
        webView = (WebView) v.findViewById(R.id.webview1);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // Read before any setUserAgentString call, so it holds the WebView's own default and not
        // the desktop string.
        defaultUserAgent = webView.getSettings().getUserAgentString();
        // The fragment must be created with arguments holding "urlWeb" and "urlMobile" before its
        // view is built.
        Bundle b = getArguments();
        webUrl = b.getString("urlWeb");
        mobileUrl = b.getString("urlMobile");

        webView.setWebChromeClient(new WebChromeClient() {
            // progress runs from 0 to 100: at 40 the bar shows 40 and stays visible, and at 100 it
            // is hidden.
            public void onProgressChanged(WebView view, final int progress) {
                super.onProgressChanged(view, progress);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });

        webView.setWebViewClient(new PageClient());

        // Zoom controls, JavaScript and DOM storage are on; overview mode with a wide viewport
        // zooms the page out to fit the screen width.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Unlike showUrl, this first load keeps the WebView's default user agent for either URL.
        if (Newspaper.isNonMobileSiteActive) {
            webView.loadUrl(webUrl);
        } else {
            webView.loadUrl(mobileUrl);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop loading, hide, remove from the layout, blank the page, then
        // destroy, because a WebView has to leave the view hierarchy before destroy is called.
        try {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            container.removeAllViews();
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;

        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.getInstance().core.log(Log.ERROR, "WebPageFragment.java, onDestroyView()", webView.getUrl() + ", getStackTrace: " + Arrays.toString(e.getStackTrace()));
        }
        // Runs after the teardown even when an exception there was caught and logged.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause needs API 11; pauseTimers applies to every WebView in the process, not
        // only this one.
        if (SdkVersionChecker.isHoneycombOrLater())
            webView.onPause();

        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, resume all webview timers
        webView.resumeTimers();
        // Undoes onPause in the reverse order: timers first, then the WebView itself on API 11 and
        // later.
        if (SdkVersionChecker.isHoneycombOrLater()) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles navigation and page start and finish events for the fragment's WebView.
     */
    private class PageClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The URL is taken from the WebResourceRequest overload of this callback.
            String url = request.getUrl().toString();

            boolean handled;
            // rtsp links go to another app through ACTION_VIEW; with no such app the page stays.
            // Every other URL keeps the default handling and loads in this WebView.
            if (url.startsWith("rtsp")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                handled = true;
            } else {
                // The default here returns false, which lets the WebView load the link itself.
                handled = super.shouldOverrideUrlLoading(view, request);
            }
            return handled;

        }

        /**
         * The three error callbacks only pass the event on to the default handling.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar when the page finishes, alongside the WebChromeClient that hides it at
            // 100.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both Crashlytics keys are set before previousUrl is overwritten, so "urlPrev" gets
            // the page started before this one.
            com.crashlytics.android.core.CrashlyticsCore.getInstance().setString("urlCurrent", url);
            com.crashlytics.android.core.CrashlyticsCore.getInstance().setString("urlPrev", previousUrl);

            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

            previousUrl = url;
        }
    }


}

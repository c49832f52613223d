/*
 * Shows the discover tab as a web page in a WebView under the status bar, with a progress bar that
 * follows page loading. bindViews sets the WebView options, then installs a chrome client for
 * progress and JavaScript alerts and a view client that logs requests and errors. The page is
 * loaded last, so every handler is in place before the first callback.
 */
package com.mibelix.treatment.view.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.util.LogUtils;

public class DiscoverFragment extends BaseFragment {

    @BindView(R.id.pb)
    ProgressBar mPb;
    @BindView(R.id.webView)
    WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    public static Fragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        showStatusView(R.string.discover, view, R.color.light_purple, R.color.white);
        // Wide viewport together with overview mode fits the page to the screen width.
        WebSettings webSettings = mWebView.getSettings();
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // DOM storage and JavaScript are on, and scripts may open windows without a user gesture.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // mPb is null after unbind, so progress callbacks that arrive afterwards are
                // ignored.
                if (mPb != null) {
                    // At 100 the bar hides. Any lower value shows it with that percentage, so a
                    // new navigation brings the bar back.
                    if (newProgress >= 100) {
                        mPb.setVisibility(View.GONE);
                    } else {
                        mPb.setVisibility(View.VISIBLE);
                        mPb.setProgress(newProgress);
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.e("onJsAlert:" + message);
                // The alert is confirmed at once and its message is only logged.
                result.confirm();
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtils.e(url);
                String[] split = url.split("/");
                // inline data: and about: URLs have no host part
                String hostName = split.length > 2 ? split[2] : "";
                LogUtils.e(hostName);
                // Returns the superclass result, so this override only logs and leaves the request
                // to the WebView.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtils.e(error.toString());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Loaded after both clients are set, so progress and errors from the first load are seen.
        mWebView.loadUrl("https://www.server.example/share/#/discover");
    }
}

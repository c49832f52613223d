/*
 * Shows a web page under a title bar. start() puts the title and address into the intent,
 * initStatusBar reads the title for the bar, and initViews sets up the WebView and loads the
 * address while a progress bar tracks loading.
 */
package com.mibelix.treatment.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;

/**
 * 网页页面：extra "title" 为标题，"url" 为要打开的网址
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.pb)
    ProgressBar mPb;
    @BindView(R.id.webView)
    WebView mWebView;

    public WebActivity() {
        super(R.layout.activity_web);
    }

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // BaseActivity calls initStatusBar before initViews, so the bar already has its title when
        // loading begins.
        showStatusView(getIntent().getStringExtra("title"), R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reports run up to 100; at 100 the bar is hidden, and below that it is shown with
                // the value, e.g. 40 shows progress 40.
                if (newProgress >= 100) {
                    mPb.setVisibility(View.GONE);
                } else {
                    mPb.setVisibility(View.VISIBLE);
                    mPb.setProgress(newProgress);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}

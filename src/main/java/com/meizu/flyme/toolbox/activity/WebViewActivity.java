/*
 * Shows one web page in a WebView with a title in the action bar. openUrl packs the title and URL
 * into the intent, and init reads them back, wires up the progress bar, the error view and mailto
 * handling, then loads the URL. A main-frame load error hides the WebView and shows the empty
 * view, and tapping that view reloads. onDestroy detaches the WebView and destroys it.
 */
package com.meizu.flyme.toolbox.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meizu.common.widget.EmptyView;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.ActionBar;

public class WebViewActivity extends NaviBarAppCompatActivity {

    private String TAG ="WebViewActivity";

    private ProgressBar progressBar;
    private EmptyView emptyView;
    private WebView webView;
    private ViewGroup rootview;

    private static final String PARAM_URL = "url";
    private static final String PARAM_TITLE = "title";

    /**
     * The title may be null; in that case init sets a null title.
     */
    public static void openUrl(Context context, @Nullable String title, @NonNull String uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, uri);
        context.startActivity(intent);
    }

    /**
     * Back always ends the screen with RESULT_OK; it does not step back through the WebView's
     * history.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initActionBar();
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent first, then its history and cache are cleared and
        // it is destroyed.
        if (rootview != null) {
            rootview.removeView(webView);
        }
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button behaves the same as Back, and super is still called afterward.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {

        // With a null or empty URL nothing is loaded, so the page stays blank.
        String uri = getIntent().getStringExtra(PARAM_URL);
        String title = getIntent().getStringExtra(PARAM_TITLE);
        setTitle(title);
        rootview = findViewById(R.id.rootview);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The bar is made visible on any progress update and hidden again at 100, so each new load
        // shows it again.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Scoped to one load: set by an error of the page itself and cleared in onPageFinished,
            // so a failed page keeps the WebView hidden.
            boolean receiveError = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!receiveError) {
                    // Reveals the WebView only after a load that had no main-frame error.
                    webView.setVisibility(View.VISIBLE);
                }
                receiveError = false;
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load, including a reload from the empty view, hides the error screen.
                emptyView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or script leaves the loaded page shown.
                if (request.isForMainFrame()) {
                    receiveError = true;
                    emptyView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A mailto link goes to a mail app through ACTION_SENDTO; returning true keeps the
                // WebView from loading it.
                if (request.getUrl().toString().startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, request.getUrl());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no mail app the tap does nothing.
                    }
                    return true;
                }
                // Any other link gets the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a tap that comes after onDestroy has cleared the field.
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        if (!TextUtils.isEmpty(uri)) {
            webView.loadUrl(uri);
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow; onOptionsItemSelected routes its click to onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
}

/*
 * Displays a web page in a WebView, taking the address and an optional title from the launching
 * intent. A non-empty title extra is kept; otherwise the page's own title fills the header once
 * the chrome client reports it. http and https links load in place, other schemes go to the
 * system, and Back walks the page history before closing.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;

/**
 * Shows the page at the extra "url_key" with the title "url_title" (the page's own title when
 * none is given).
 */
public class AllWebViewActivity extends NtsBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set once in onCreate; true stops onReceivedTitle from replacing the title the caller gave.
     */
    private boolean hasTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Back_Finsh();
        String title = getIntent().getStringExtra("url_title");
        hasTitle = !TextUtils.isEmpty(title);
        SetMidTitle(hasTitle ? title : "");
        String url = getIntent().getStringExtra("url_key");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.content_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web addresses itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // tel:, mailto: and the like go to the app that handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again whenever a lower progress is reported.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!hasTitle && title != null) {
                    SetMidTitle(title);
                }
            }
        });
        // A null or empty url leaves the view blank instead of loading it.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}

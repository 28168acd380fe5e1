/*
 * A standalone web screen that does not extend the common base, so it gets no token and no
 * injection. It finds its own views, loads one URL, and tears the WebView down along with the
 * screen.
 */
package com.app.redshirt.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.redshirt.R;

/**
 * Shows the page at extra "web_url" under the title from extra "title". Links open in the same
 * WebView; the back arrow closes the screen.
 */
public class WebBaseActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_base);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back_left).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, so any other id does nothing.
        if (view.getId() == R.id.back_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, so the page stops and its resources are released while
        // the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}

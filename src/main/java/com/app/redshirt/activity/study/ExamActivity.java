/*
 * Shows a web page in a WebView, taking its URL and title from the launching Intent and falling
 * back to the web_url value in shared preferences when no URL was passed. onCreate installs a
 * WebChromeClient that lifts fullscreen page content into a window of its own. onResume,
 * onBackPressed and that client share the customView and customViewCallback fields to hide the
 * system bars again, close that window, or tell the page it has closed. A WebViewClient closes the
 * screen, or opens the mall page in a new instance of this activity, when certain URLs are
 * followed. The header is hidden for the two exam titles and set up by initViews otherwise.
 */
package com.app.redshirt.activity.study;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.exam_layout)
public class ExamActivity extends BaseActivity2 implements View.OnClickListener {
    private String webUrl;
    private String title;
    @ViewInject(R.id.web_stu_view)
    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    @ViewInject(R.id.rl_header)
    private RelativeLayout headerLayout;

    private TextView rightButton;
    private String rightButtonText = "";
    /**
     * Non-null only while the page shows fullscreen content. onShowCustomView sets it, and
     * onHideCustomView or the back key clears it; every branch that checks it relies on this.
     */
    private View customView = null;
    /**
     * Callback handed over together with the fullscreen view. onBackPressed clears this field
     * before calling it, so any onHideCustomView call it triggers finds the field already null.
     */
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    private WindowManager windowManager;

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onPause and onResume exist only from API 11, so the check keeps the calls off
        // older releases.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
        // Applies the fullscreen flags again to a fullscreen view that is still up when the
        // activity returns to the foreground.
        if (null != customView) {
            applyImmersiveMode(customView);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen: it removes the window view synchronously and then notifies
        // the page through onCustomViewHidden. Only when no fullscreen view is showing does back
        // close the activity.
        if (null != customView) {
            windowManager.removeViewImmediate(customView);
            customView = null;
            if (null != customViewCallback) {
                WebChromeClient.CustomViewCallback callback = customViewCallback;
                customViewCallback = null;
                callback.onCustomViewHidden();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowManager = getWindowManager();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // The fullscreen view is added as a separate application window over the activity,
                // not into the layout, which is why both exits remove it through windowManager.
                windowManager.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION));
                applyImmersiveMode(view);
                customView = view;
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // Guards against the case where onBackPressed has already removed the view, since
                // removing a view that is not attached would throw.
                if (null != customView) {
                    windowManager.removeViewImmediate(customView);
                    customView = null;
                }
                customViewCallback = null;
            }
        });

        // URL and title come from the extras Bundle. With no Bundle, getStringExtra finds nothing
        // either, so the stored web_url preference becomes the URL and title stays null. The
        // preference is also used when the passed URL is empty.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                webUrl = bundle.getString("web_url");
                title = bundle.getString("title");
            } else {
                webUrl = intent.getStringExtra("web_url");
                title = intent.getStringExtra("title");
            }

            if (StringUtils.isEmpty(webUrl)) {
                webUrl = SharedPreferencesUtils.getSharedPreferences("web_url", context);
            }
        } else {
            webUrl = SharedPreferencesUtils.getSharedPreferences("web_url", context);
        }
        // Turns on JavaScript, DOM storage, plugins and geolocation for the pages. Wide viewport
        // together with overview mode fits the page to the screen width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(webUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Following a link under this host path finishes the screen. The URL still goes on
                // to the default handling below, so the WebView may begin loading it while the
                // activity closes.
                if (url.contains("app/h5/www.app-host.example")) {
                    finish();
                }
                // A link containing hongdouActivity opens the mall page in a new ExamActivity,
                // with the token field in the query string. The current WebView also keeps default
                // handling of the link.
                if (url.contains("hongdouActivity")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ExamActivity.class);
                    intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/gradeMall?token=" + token);
                    intent.putExtra("title", "红豆商城");
                    startActivity(intent);
                }
                // The default returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is never
                // shown.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // These two titles are the ones StudyActivity sends for its exams. For them the header is
        // hidden and initViews never runs, so titleView, backButton and rightButton stay null and
        // the back button gets no listener.
        if ("入驻考试".equals(title) || "黄金战士考试".equals(title)) {
            headerLayout.setVisibility(View.GONE);
        } else {
            initViews();
        }
    }

    /**
     * Sets fullscreen system UI flags on the given view. From KitKat on, IMMERSIVE_STICKY is added
     * so bars swiped into view hide again on their own; below KitKat that flag does not exist and
     * is left out.
     */
    private void applyImmersiveMode(View view) {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(flags);
        } else {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            view.setSystemUiVisibility(flags);
        }
    }

    /**
     * Binds the header views. The right button appears only when rightButtonText is non-empty; the
     * field starts as an empty string and nothing here changes it, so the button stays hidden.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back_left);
        rightButton = (TextView) findViewById(R.id.right_btn);

        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
        if (StringUtils.isNotEmpty(rightButtonText)) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
            rightButton.setText(rightButtonText);
        }

        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_stu_view);
        // resumeTimers restarts JavaScript timers, which WebView pauses for all WebViews in the
        // process rather than for this one only.
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // The header back button steps back through the WebView history first and closes the
        // screen only when there is no history left.
        switch (view.getId()) {
            case R.id.back_left:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}

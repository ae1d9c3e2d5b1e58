/*
 * Shows a web page whose url and title come from intent extras. loadIntentExtras runs after the
 * views are bound: it reads the extras, enables zoom, wide viewport, overview mode, JavaScript and
 * image loading, then loads the page. The page's own title replaces the header text when it
 * arrives. Back navigation steps through WebView history before closing the activity.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @ViewById(R.id.webview)
    ProgressWebView webView;

    @ViewById(R.id.title_tv)
    TextView titleText;

    @ViewById(R.id.close_tv)
    TextView closeText;

    protected String url;

    protected String title;

    @Click(R.id.close_tv)
    void onCloseClick() {
        finish();
    }

    @AfterViews
    void loadIntentExtras() {
        // getExtras() must not be null, so callers should start this screen through launch, which
        // always supplies both extras.
        url = getIntent().getExtras().getString("url");
        title = getIntent().getExtras().getString("title");
        LogUtil.logVerbose("webview url:" + url);
        configureWebSettings();
        loadUrlAndTitle();
    }

    /**
     * Called before loadUrlAndTitle so that JavaScript and the viewport settings apply to the
     * first page.
     */
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
    }

    public static void launch(Activity activity, String title, String url) {
        WebViewActivity_.intentBuilder(activity).extra("title", title).extra("url", url).start();
    }

    protected void loadUrlAndTitle() {
        // An empty or null url leaves the page blank and installs no title listener.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl("http://" + url);
            }
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    titleText.setText(title);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while WebView history exists. Otherwise the key falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}

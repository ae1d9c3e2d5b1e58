/*
 * Builds its own horizontal ProgressBar as a child view and installs both clients in the
 * constructor. A later setWebViewClient or setWebChromeClient call from outside therefore replaces
 * the progress updates, in-view navigation or title reporting.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView，链接在本控件内打开，页面标题通过 OnWebViewTitleListener 报出
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private OnWebViewTitleListener titleListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView extends AbsoluteLayout, whose LayoutParams take width, height, x and y, so the
        // bar is pinned top-left at full width and 3dp high.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps every link inside this view instead of
                // passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when the next page
                // reports a lower value.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleListener != null) {
                    titleListener.onReceivedTitle(title);
                }
            }
        });
    }

    public void setOnWebViewTitleListener(OnWebViewTitleListener listener) {
        this.titleListener = listener;
    }

    public interface OnWebViewTitleListener {
        void onReceivedTitle(String title);
    }
}

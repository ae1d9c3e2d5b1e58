/*
 * Switches between a WebView that shows a bundled HTML page and a centred no-data text, keeping
 * only one of them attached at a time. showTreeData attaches the WebView and calls the page's
 * getTreeALLData function with the given data. The page calls back through a bridge object
 * registered as "android". Each bridge call is posted to the handler and then forwarded to the
 * JsCallback. release tears down the WebView and drops any posts still pending.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

public class WebEmptyView extends RelativeLayout {

    private WebView webView;
    private TextView emptyTextView;
    private Context context;
    /**
     * Bound to the looper of the thread that builds the view. Bridge methods run on a WebView
     * background thread, so they reach the callback through this handler.
     */
    private Handler handler = new Handler();
    /**
     * Read inside each posted runnable, so setting or clearing it affects posts that are already
     * queued.
     */
    public JsCallback javaScriptCallBack;

    public WebEmptyView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public WebEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public WebEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Both children are built here but neither is added, so the layout stays empty until
     * setViewEmpty or showTreeData runs.
     */
    private void initViews() {
        initWebView();
        initEmptyView();
    }

    private void initEmptyView() {
        emptyTextView = new TextView(context);
        emptyTextView.setText("暂无数据");
        emptyTextView.setTextColor(ContextCompat.getColor(context, R.color._9d9d9d));
        emptyTextView.setGravity(Gravity.CENTER);
        // TextView.setTextSize(float) takes scaled pixels, so this is 23 sp.
        emptyTextView.setTextSize(23);
    }

    private void initWebView() {
        webView = new WebView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        webView.setWebChromeClient(new LogChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 19) {
        }
        /**
         * 将Java对象暴露给JS，此处@JavascriptInterface注解的方法可以被JavaScript调用.
         */
        webView.addJavascriptInterface(new JsBridge(), "android");
        // The page loads asynchronously, and callTreeJs calls getTreeALLData on whatever page is
        // loaded, so that function has to come from this page.
        webView.loadUrl("file:///android_asset/question.html");
    }

    public void setViewEmpty() {
        removeView(webView);

        // The text is added only when no child is left; any other child still present blocks it.
        if (getChildCount() == 0) {
            addView(emptyTextView);
        }
        setGravity(Gravity.CENTER);

    }

    /**
     * 打开树形
     * @param data 数据
     * @param type 类型
     */
    public void showTreeData(final String data, final int type) {
        removeView(emptyTextView);

        // Mirrors setViewEmpty: the WebView is re-added only if the layout is otherwise empty, but
        // the script call below runs either way.
        if (getChildCount() == 0) {
            addView(webView);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
        callTreeJs(data,type);
    }

    /**
     * data and type are pasted as-is into the script text, so data must already be a valid
     * JavaScript expression; data "{a:1}" with type 2 yields getTreeALLData({a:1},2).
     */
    private synchronized void callTreeJs(final String data, final int type) {

        try {
            // evaluateJavascript exists only from API 19. Below that, a javascript: URL runs the
            // call and its return value is lost; from 19 on, the result arrives as a JSON string
            // and is logged.
            if (Build.VERSION.SDK_INT < 19) {
                webView.loadUrl("javascript:getTreeALLData("+data+","+type+")");
            } else {
                webView.evaluateJavascript("getTreeALLData("+data+","+type+")", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        logResult((String) value);
                    }

                    public void logResult(String result) {
                        LogUtil.logVerbose("js_value " + " " + result);
                    }
                });
            }
        } catch (Exception e) {
            // Failures are only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

    private class LogChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        // 此方法仅用于在debug console中输出JS日志
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtil.logVerbose("webview_log " + " " + consoleMessage.message() + " -- From line " +
                    consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());

            // Returning true marks the message as handled after it is logged.
            return true;
        }

    }

    /**
     * 所有暴露给JS的函数都需要加@JavascriptInterface
     */
    private class JsBridge {
        /**
         * Each bridge method copies its argument into a runnable and posts it, so the callback
         * runs on the handler's thread, in call order.
         */
        @JavascriptInterface
        public void onItemClick(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onItemClick(data);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onComplete(final String count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onComplete(count);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onContent() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onContent();
                    }
                }
            });
        }

    }

    public interface JsCallback {
        void onItemClick(String data);

        void onComplete(String count);

        void onContent();
    }

    public void setJavaScriptCallBack(JsCallback javaScriptCallBack) {
        this.javaScriptCallBack = javaScriptCallBack;
    }

    /**
     * The empty page is loaded before destroy to stop running content. Afterwards the field is
     * null, so a second release skips the WebView part, and clearing the handler discards queued
     * bridge callbacks.
     */
    public void release() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            if (webView.getParent() != null) {
                this.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

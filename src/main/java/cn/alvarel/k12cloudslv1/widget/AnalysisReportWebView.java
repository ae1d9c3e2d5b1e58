/*
 * Hosts a web page named by a layout attribute and lets it report back to native code.
 * Construction reads the page address and a bridge flag, enables JavaScript and zoom, registers a
 * JsBridge under the name "android" when the flag is set, and then loads the page. Calls from the
 * page reach JsBridge and are relayed to the AnalysisCallback set through setJavaScriptCallBack,
 * mostly by posting onto the shared handler. evaluateScript sends script the other way, into the
 * page. release tears the view down and must be the last call made on it.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

public class AnalysisReportWebView extends WebView {
    private String url;
    /**
     * Created with the view, so it is bound to the looper of the thread that constructs it. Bridge
     * methods post here so that the callback is not called from the bridge thread.
     */
    private Handler handler = new Handler();
    private boolean bridgeEnabled;
    /**
     * Null until setJavaScriptCallBack is called. Every relay checks for null, so events that
     * arrive earlier are dropped.
     */
    public AnalysisCallback callback;
    private String interfaceName = "android";
    private String javascriptPrefix = "javascript:";

    public AnalysisReportWebView(Context context) {
        this(context, null);
    }

    public AnalysisReportWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisReportWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 1 holds the page address and index 0 holds the bridge flag. Both must be read
        // before initWebView, which uses them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalysisReportWebView);
        this.url = a.getString(1);
        this.bridgeEnabled = a.getBoolean(0, false);
        a.recycle();
        initWebView();
    }

    /**
     * The interface is added before loadUrl so that the page's scripts find the bridge object as
     * soon as they run.
     */
    private void initWebView() {
        setWebChromeClient(new ConsoleChromeClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 19) {
        }

        if (bridgeEnabled) {
            addJavascriptInterface(new JsBridge(), interfaceName);
        }

        loadUrl(url);
    }

    /**
     * Below API level 19 the script runs by loading it as a "javascript:" URL. From 19 on it goes
     * through evaluateJavascript with no result callback. Any exception is printed and swallowed.
     */
    public void evaluateScript(String script) {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                loadUrl(new StringBuffer(javascriptPrefix).append(script).toString());
            } else {
                evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setJavaScriptCallBack(AnalysisCallback callBack) {
        this.callback = callBack;
    }

    /**
     * Order matters here. The bridge is removed and the page blanked before the view is detached
     * and destroyed. Pending handler posts are dropped last, so no queued bridge event reaches the
     * callback afterwards.
     */
    public void release() {
        if (this != null) {
            if (bridgeEnabled) {
                removeJavascriptInterface(interfaceName);
            }

            loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            clearHistory();

            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }

            destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 控制台输出日志
     */
    private class ConsoleChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtil.logVerbose("webview_log  " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            // Returning true marks the message as handled, so it is written only through LogUtil.
            return true;
        }
    }

    /**
     * 提供js调用的交互类
     */
    public class JsBridge {
        /**
         * Runs on whichever thread the page calls it on. Unlike the other bridge methods, it calls
         * the callback directly instead of posting to the handler.
         */
        @JavascriptInterface
        public void viewCapture(String[] base64ImgList) {
            if (callback != null) {
                callback.onViewCapture(base64ImgList);
            }
        }

        /**
         * A code of 0 reports success, and any other value reports failure.
         */
        @JavascriptInterface
        public void viewComplete(final int code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (code == 0) {
                            callback.onViewCompleteSuccess();
                        } else {
                            callback.onViewCompleteFailure();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsLoadComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onJsLoadComplete();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onAnalysisClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAnalysisClick();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onStudentItemClick(final String studentId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStudentItemClick(studentId);
                    }
                }
            });
        }
    }

}

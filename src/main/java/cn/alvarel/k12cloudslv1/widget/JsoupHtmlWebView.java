/*
 * A WebView that shows an HTML fragment after cleaning it up and sizing its images. showHtml or
 * showHtmlWithBackground passes the fragment to parseHtmlAsync. On an IO thread, Jsoup strips
 * inline styles, scaleImages sets image sizes, and buildHtml wraps the body in a page that
 * references stylesheets and scripts from the assets folder. The finished page is then loaded on
 * the main thread. PageClient tracks the page lifecycle in pageLoaded and tells completeListener
 * through handler, 500 ms later. release tears the view down and cancels any notifications still
 * pending in handler.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupHtmlWebView extends WebView {

    public CompleteListener completeListener;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the view must be
     * created on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Set false in onPageStarted and true in onPageFinished, so it reads false while a load is in
     * progress.
     */
    private boolean pageLoaded;

    public JsoupHtmlWebView(Context context) {
        super(context);
        initSettings();
    }

    public JsoupHtmlWebView(Context context, AttributeSet atts) {
        super(context, atts);
        initSettings();
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        // Without this client, pageLoaded never changes and completeListener is never called.
        setWebViewClient(new PageClient());
        getSettings().setSupportZoom(true);
        getSettings().setJavaScriptEnabled(true);
        //隐藏水平滚动条
        setHorizontalScrollBarEnabled(false);
        //隐藏垂直滚动条
        setVerticalScrollBarEnabled(false);
        //启用绘图缓存
        setDrawingCacheEnabled(true);
        //自适应屏幕
        getSettings().setLoadWithOverviewMode(true);
        //不使用缓存
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        // TEXT_AUTOSIZING exists only from KitKat onward, so older devices fall back to NORMAL.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    private void renderHtml(String html, final double fontSize, final double scaling, boolean background, String backgroundColor) {
        // html must be non-null, since trim would throw here on the caller's thread. If the
        // pipeline fails, onError drops the failure and nothing is loaded.
        html = html.trim();
        parseHtmlAsync(html, fontSize, scaling, background, backgroundColor)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String newHtml) {
                        loadHtml(newHtml);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void showHtmlWithBackground(String html, final double fontSize, final double scaling, String backgroundColor) {
        renderHtml(html, fontSize, scaling, true, backgroundColor);
    }

    public void showHtml(String html, final double fontSize, final double scaling) {
        // With background false, the color is ignored and buildHtml uses white.
        renderHtml(html, fontSize, scaling, false, "");
    }

    /**
     * Wrap the content in the HTML boilerplate
     */
    private String buildHtml(final String html, final double fontSize, boolean background, String backgroundColor) {
        // The font size is 15 px times fontSize, so fontSize 1.2 gives "font-size:18.0px" on every
        // element. The relative links to extra.css and the scripts resolve against the base URL
        // set in loadHtml.
        String htmlHead = "<head><link href=\"extra.css\" rel=\"stylesheet\">" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width: 100%;}p{word-wrap: break-word;line-height:120%}table { width: 100%; border-collapse: collapse; border-spacing: 0;}"
                + "body { background-color:" + (background ? backgroundColor : "#FFFFFF") + " ;}" + "* {font-size:" + 15 * fontSize + "px;}</style></head>";
        return "<html>" + htmlHead + html + "<script src=\"jquery.js\"></script>" + "<script src=\"jquery.mathjax.js\"></script></html>";
    }

    /**
     * Load html on a web view
     */
    private void loadHtml(String html) {
        // The base URL makes relative references resolve into the assets folder newformat.
        loadDataWithBaseURL("file:///android_asset/newformat/", html, "text/html", "utf-8", null);
    }

    /**
     * Parse HTML and scale images
     */
    private Single<String> parseHtmlAsync(final String html, final double fontSize, final double scaling, final boolean background, final String backgroundColor) {
        // The map step sits above subscribeOn, so both parsing and buildHtml run on the IO thread,
        // and only the result reaches the main thread. That matters because scaleImages may make
        // blocking network reads.
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    Document doc = Jsoup.parse(html);
                    // Removing inline styles lets the injected stylesheet's font size and table
                    // width take effect.
                    doc.select("span").removeAttr("style");
                    doc.select("p").removeAttr("style");
                    doc.select("table").removeAttr("style");
                    Elements imgs = doc.getElementsByTag("img");
                    scaleImages(imgs, scaling);

                    // Jsoup places a fragment inside a generated body, and toString returns the
                    // whole body element, tags included, which buildHtml then inserts after the
                    // head.
                    String modHtml = doc.body().toString();
                    if (!TextUtils.isEmpty(modHtml)) {
                        emitter.onSuccess(modHtml);
                    } else {
                        emitter.onError(new Exception("error"));
                    }
                } catch (Exception e) {
                    // Any failure, such as a non-numeric width attribute making parseInt throw,
                    // falls back to the trimmed input without any cleanup or scaling.
                    emitter.onSuccess(html);
                }
            }
        }).map(
                new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        return toHtml(s);
                    }

                    public String toHtml(String html) {
                        return buildHtml(html, fontSize, background, backgroundColor);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Scale images
     */
    private void scaleImages(Elements imgs, double scaling) {
        // Each image is sized from the first usable source: width and height, then xwidth and
        // xheight, then the decoded image. Values are written as doubles, so width "100" with
        // scaling 1.5 becomes "150.0".
        for (Element img : imgs) {
            String startWidth = img.attr("width");
            String startHeight = img.attr("height");
            if (!TextUtils.isEmpty(startWidth) && !TextUtils.isEmpty(startHeight)) {
                img.attr("width", "" + Integer.parseInt(startWidth) * scaling);
                img.attr("height", "" + Integer.parseInt(startHeight) * scaling);
                continue;
            }
            String xstartWidth = img.attr("xwidth");
            String xstartHeight = img.attr("xheight");
            if (!TextUtils.isEmpty(xstartWidth) && !TextUtils.isEmpty(xstartHeight)) {
                // Whether to double depends on xwidth alone. For example, xwidth 40 and xheight 30
                // become 80 and 60 before scaling, while xwidth 60 leaves both unchanged.
                int imgWidth = Integer.parseInt(xstartWidth) < 50 ? Integer.parseInt(xstartWidth) * 2 : Integer.parseInt(xstartWidth);
                int imgHeight = Integer.parseInt(xstartWidth) < 50 ? Integer.parseInt(xstartHeight) * 2 : Integer.parseInt(xstartHeight);
                img.attr("width", "" + imgWidth * scaling);
                img.attr("height", "" + imgHeight * scaling);
                continue;
            }

            // As a last resort the image itself is decoded. A zero dimension means it could not be
            // determined, and that attribute is left untouched.
            String src = img.attr("src");
            int[] sizes;
            if (src.startsWith("data:")) {
                sizes = sizeFromDataUri(src);
            } else {
                sizes = sizeFromUrl(src);
            }
            if (sizes[0] != 0) {
                img.attr("width", "" + sizes[0] * scaling);
            }
            if (sizes[1] != 0) {
                img.attr("height", "" + sizes[1] * scaling);
            }
        }
    }

    /**
     * Get size from base64 data uri
     */
    private int[] sizeFromDataUri(String dataUri) {
        int[] sizes;
        try {
            String base64;
            // With no comma, index is -1, so the whole string is decoded as base64.
            int index = dataUri.indexOf(",");
            base64 = dataUri.substring(index + 1);

            byte[] imageBottes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(imageBottes, 0, imageBottes.length);

            Drawable drawable = new BitmapDrawable(bmp);
            sizes = new int[] {drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        } catch (Exception e) {
            // Any decode failure yields zeros, which scaleImages treats as unknown.
            sizes = new int[] {0, 0};
        }
        return sizes;
    }

    /**
     * Get size from URL
     */
    private int[] sizeFromUrl(String url) {
        int[] sizes;
        try {
            // This downloads the full image synchronously. A relative src cannot form a URL, so it
            // throws and ends as zeros.
            Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
            Drawable drawable = new BitmapDrawable(bmp);
            sizes = new int[] {drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        } catch (Exception e) {
            sizes = new int[] {0, 0};
        }
        return sizes;
    }

    /**
     * The listener is read only when a delayed notification runs, so whichever one is set at that
     * moment receives it.
     */
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * 完全清除WebView
     */
    public void release() {
        if (this != null) {
            // Loading empty content first replaces the current page before history is cleared and
            // the view is destroyed.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.clearHistory();

            ViewParent parent = this.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            this.destroy();
        }

        if (this.handler != null) {
            // Passing null removes every pending message, including PageClient's delayed
            // notifications, so the listener is not called after destroy.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Tracks page loading and notifies the listener
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            // onLoadFinished is always passed true, and it arrives 500 ms after the page finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onLoadFinished(true);
                    }
                }
            }, 500);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload is called for failed subresources too, such as a missing asset script,
            // so onLoadFailed can arrive alongside onLoadFinished. pageLoaded is not changed here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onLoadFailed();
                    }
                }
            }, 500);
        }
    }

    /**
     * Both callbacks run on the handler's thread, delayed by 500 ms.
     */
    public interface CompleteListener {
        void onLoadFinished(boolean success);

        void onLoadFailed();
    }
}

/*
 * Parses an HTML fragment with Jsoup and prepares it for display in a web view. It strips inline
 * style attributes from span and p elements and gives every img explicit width and height
 * attributes scaled by imageScale. It then wraps the body in a full html document whose head
 * carries a viewport meta tag and a style block with a font size scaled by fontScale.
 * formatHtmlAsync does all of this in a Single that runs on the io scheduler and delivers on the
 * Android main thread. Images with no size attributes are measured by decoding their data URI or
 * downloading them, and getDataImageSize and getRemoteImageSize return {0, 0} when that fails.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URL;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @Description: showing html text layout helper
 */
public class HtmlFormatter {

    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly built instance;
     * the second check inside the lock stops two threads from each creating one.
     */
    private static volatile HtmlFormatter sInstance = null;

    public static HtmlFormatter getInstance() {
        if (sInstance == null) {
            synchronized (HtmlFormatter.class) {
                if (sInstance == null) {
                    sInstance = new HtmlFormatter();
                }
            }
        }

        return sInstance;
    }

    //add the head and html tag
    private String wrapHtml(String htmls, double fontScale) {
        int max_font_size = 85;
        // The font size is the double 85 * fontScale written with its decimal part; for example, a
        // fontScale of 0.5 gives "font-size:42.5px" and 1.0 gives "85.0px". The * selector applies
        // it to every element.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                " <style>img{max-width: 100%;} html, body { margin: 0 ; padding: 0;}p{word-wrap: break-word;}table { width: 95%; border-collapse: collapse; border-spacing: 0;}* {font-size:" + max_font_size * fontScale + "px;}</style></head>";
        // htmls is the serialized body element, including its body tags, so the result is html,
        // then head, then body.
        return "<html>" + head + htmls + "</html>";
    }

    /**
     * Nothing runs until the Single is subscribed, and each subscription parses the html again.
     * The Single fails if parsing throws or the serialized body is empty; otherwise it emits the
     * wrapped document on the main thread.
     */
    public Single<String> formatHtmlAsync(final String html, final double fontScale, final double imageScale) {

        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {

                try {
                    Document doc;
                    doc = Jsoup.parse(html);

                    // Inline styles would override the font-size rule in the wrapped head, so they
                    // are removed from span and p before serializing.
                    doc.select("span").removeAttr("style");
                    doc.select("p").removeAttr("style");

                    Elements elements = doc.getElementsByTag("img");

                    scaleImages(elements, imageScale);

                    // Serializing the body element keeps its own body tags and drops whatever
                    // Jsoup placed in the head.
                    String formatted = doc.body().toString();


                    // An empty serialization is reported as an error instead of being emitted as a
                    // blank page.
                    if (!TextUtils.isEmpty(formatted)) {
                        e.onSuccess(formatted);
                    } else {
                        e.onError(new Exception("error"));
                    }

                } catch (Exception ex) {

                    e.onError(ex);
                }

            }

        }).map(new Function<String, String>() {
            @Override
            public String apply(String s) {
                // The map step runs on the thread that emitted, which is the io scheduler, before
                // observeOn hands the result to the main thread.
                return wrap(s);
            }


            public String wrap(String result) {
                return wrapHtml(result, fontScale);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // set scaled width and height attributes on the images, small images are doubled
    private void scaleImages(Elements elements, double imageScale) {
        // The width and height attributes win, then xwidth and xheight, then the decoded image
        // size. An image with a non-integer value such as "120px" or "50%" is left as written.
        // Written values carry a decimal part, e.g. "120.0", so a second pass over
        // this output would not parse.
        for (Element iter : elements) {
            String width = iter.attr("width");
            String height = iter.attr("height");
            try {

            // Both attributes must be present to be used. For example, width "30", height "40" and
            // imageScale 1.5 double both to 60 and 80, which are then written as "90.0" and
            // "120.0".
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                int w = Integer.parseInt(width) < 50 ? Integer.parseInt(width) * 2 : Integer.parseInt(width);
                // Whether the height is doubled depends on the width value, not on the height.
                int h = Integer.parseInt(width) < 50 ? Integer.parseInt(height) * 2 : Integer.parseInt(height);
                iter.attr("width", w * imageScale + "");
                iter.attr("height", h * imageScale + "");
            } else {
                String xwidth = iter.attr("xwidth");
                String xheight = iter.attr("xheight");

                // The xwidth and xheight fallback follows the same rules, and the scaled result is
                // still written to width and height.
                if (!TextUtils.isEmpty(xwidth) && !TextUtils.isEmpty(xheight)) {
                    int w = Integer.parseInt(xwidth) < 50 ? Integer.parseInt(xwidth) * 2 : Integer.parseInt(xwidth);
                    int h = Integer.parseInt(xwidth) < 50 ? Integer.parseInt(xheight) * 2 : Integer.parseInt(xheight);
                    iter.attr("width", w * imageScale + "");
                    iter.attr("height", h * imageScale + "");
                } else {
                    String src = iter.attr("src");
                    int[] size;

                    // A data URI is decoded in memory; any other src is opened as a URL and
                    // downloaded on the current thread, which is the io scheduler when called from
                    // formatHtmlAsync.
                    if (src.startsWith("data:")) {
                        size = getDataImageSize(src);
                    } else {
                        size = getRemoteImageSize(src);
                    }

                    // A zero means the measurement failed, so that attribute is left unset.
                    // Doubling for both width and height is decided by the measured width.
                    if (size[0] != 0) {
                        iter.attr("width", (size[0] < 50 ? size[0] * 2 : size[0]) * imageScale + "");
                    }
                    if (size[1] != 0) {
                        iter.attr("height", (size[0] < 50 ? size[1] * 2 : size[1]) * imageScale + "");
                    }
                }
            }
            } catch (NumberFormatException ex) {
                // keep the image's own size values
            }
        }
    }

    // get the real size of a base64 data uri image,
    // the size info make the images in the webview to display seperatly
    private int[] getDataImageSize(String src) {
        int[] sizes;

        try {
            // Everything after the first comma is taken as the base64 payload; if there is no
            // comma, indexOf gives -1 and the whole src is decoded.
            String data = src.substring(src.indexOf(",") + 1);

            byte[] img = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            Drawable d = new BitmapDrawable(bitmap);

            sizes = new int[2];
            sizes[0] = d.getIntrinsicWidth();
            sizes[1] = d.getIntrinsicHeight();
        } catch (Exception e) {
            // Any failure in decoding or measuring gives {0, 0}, which scaleImages reads as
            // unknown size.
            sizes = new int[2];
            sizes[0] = 0;
            sizes[1] = 0;
        }

        return sizes;
    }

    // get remote uri image real sizes
    private int[] getRemoteImageSize(String src) {
        int[] sizes;

        try {
            // A src that is not a valid URL throws here and ends in the {0, 0} fallback below, as
            // does any network or decode failure.
            URL url = new URL(src);
            Bitmap bm = BitmapFactory.decodeStream(url.openStream());
            Drawable d = new BitmapDrawable(bm);

            sizes = new int[2];
            sizes[0] = d.getIntrinsicWidth();
            sizes[1] = d.getIntrinsicHeight();
        } catch (Exception e) {
            sizes = new int[2];
            sizes[0] = 0;
            sizes[1] = 0;
        }

        return sizes;
    }
}

/*
 * Fetches an attachment over HTTP and returns it as a string. Files ending in .html or .json come
 * back as their text. Anything else is decoded as a bitmap, compressed by ImageCompressor and
 * wrapped in an img tag with a base64 data URI. An empty URL, a non-200 response or a decoding
 * error each yields an empty string rather than an exception.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlContentLoader {

    public static String loadContent(Context context, String attachmentUrl) {
        String result;
        if (TextUtils.isEmpty(attachmentUrl)) {
            result = "";
        } else {
            String completeUrl;
            //判断url是否完整,如果以http开头，则认为是一个完整链接
            if (attachmentUrl.startsWith("http")) {
                completeUrl = attachmentUrl;
            } else {
                // Relative paths are appended to the file base URL as is, so "/doc/a.html" becomes
                // that base followed by "/doc/a.html".
                String baseUrl = HttpRequestFactory.getFileUrl(context);
                completeUrl = baseUrl + attachmentUrl;
            }
            // The type is chosen from the original attachment string, so a query string after the
            // extension, as in "a.html?x=1", sends the file down the image path.
            if (attachmentUrl.endsWith(".html") || attachmentUrl.endsWith(".json")) {
                result = loadHtmlText(completeUrl);
            } else {
                result = loadImageAsBase64(completeUrl);
            }
        }
        return result;
    }

    private static String loadImageAsBase64(String url) {
        InputStream inputStream = openStream(url);
        if (inputStream == null) {
            return "";
        } else {
            String base64Str;
            try {
                Bitmap bm = BitmapFactory.decodeStream(inputStream);
                ImageCompressor compressor = new ImageCompressor(url, bm);
                base64Str = compressor.compressToBase64();
                // The extension is the substring from the last dot onward, dot included, so a URL
                // ending in "a.png" gives ".png".
                String extension = url.substring(url.lastIndexOf("."));
                StringBuffer buffer = new StringBuffer();
                buffer.append("/<img alt=\"Embedded Image\" src=\"data:image/");
                buffer.append(extension).append(";base64,");
                buffer.append(base64Str);
                buffer.append("\" />");
                return buffer.toString();
            } catch (Exception e) {
                LogUtil.logVerbose("compress image error :" + url);
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    private static String loadHtmlText(String url) {
        InputStream inputStream = openStream(url);

        if (inputStream == null) {
            return "";
        } else {
            return readStream(inputStream);
        }
    }

    /**
     * The connect timeout is 3000 ms. Any status other than 200, or any exception, returns null,
     * which the callers turn into an empty string.
     */
    private static InputStream openStream(String url) {
        InputStream inputStream;
        try {
            URL targetUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) targetUrl.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            inputStream = null;
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * Reads lines in the default charset and appends a newline after each, so non-empty output
     * always ends with one; the stream is closed in every case.
     */
    private static String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}

/*
 * Sits in an OkHttp chain and logs each call. It logs the request line and headers, forwards the
 * request, then logs the response status, URL, elapsed milliseconds and headers. At BODY level it
 * also logs both bodies. Every line goes through the LogListener, whose default method passes it
 * to LogUtil.logDebug.
 */
package cn.alvarel.k12cloudslv1.utils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * OkHttp 日志拦截器：HEADERS 打印请求行、响应行和头，BODY 另外打印请求体和响应体。
 */
public class K12HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        HEADERS,
        BODY
    }

    public interface LogListener {
        default void log(String message) {
            LogUtil.logDebug(message);
        }
    }

    private final LogListener listener;
    /**
     * Volatile so a level change from another thread is seen by the next call; intercept reads it
     * once, so one call never mixes levels.
     */
    private volatile Level level = Level.HEADERS;

    public K12HttpLoggingInterceptor(LogListener listener) {
        this.listener = listener;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean logBody = level == Level.BODY;

        listener.log("--> " + request.method() + " " + request.url());
        logHeaders(request.headers());
        RequestBody requestBody = request.body();
        if (logBody && requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            listener.log(buffer.readUtf8());
        }
        listener.log("--> END " + request.method());

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000L;

        listener.log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        logHeaders(response.headers());
        if (logBody && response.body() != null) {
            // peekBody copies the body without consuming it, so the caller can still read the
            // response. Long.MAX_VALUE sets no size cap, so the whole body is buffered in memory.
            listener.log(response.peekBody(Long.MAX_VALUE).string());
        }
        listener.log("<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            listener.log(headers.name(i) + ": " + headers.value(i));
        }
    }
}

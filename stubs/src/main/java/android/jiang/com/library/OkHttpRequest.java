/*
 * Builder collects the URL, headers, params and flags, and execute, get, downLoad and upload turn
 * them into an okhttp3 Request and enqueue it on the shared client of OkHttpTask, calling onBefore
 * first. Each response passes through respond, which calls onFinishResponse on the network thread,
 * sorts the status, then parses or saves the body. Every outcome, including a URL that HttpUrl.get
 * rejects before any call is made, ends in finish. finish runs on the main thread and calls at
 * most one of onNoData, onFail or onSuccess, then always onAfter.
 */
package android.jiang.com.library;

import android.jiang.com.library.callback.HttpCallBack;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Replacement for the unserved library android.jiang.com.library (an OkHttp wrapper):
 * a request built by {@link Builder} and run on the client of {@link OkHttpTask}.
 * Type 30 is a GET with the params in the query string, type 60 a POST with the params as a form.
 * HTTP 200 gives onSuccess with the body parsed into the callback's type argument (String keeps
 * the text; a callback without one gets the text under notConvert, else Gson's plain tree; an
 * empty body counts as no data), 204 gives onNoData, a status listed in OkHttpTask.exitLoginCode
 * is posted as an Integer on the default EventBus (and reported to onFail when focusCallBack is
 * set), anything else gives onFail. Downloads write the body to path/fileName, reporting progress in percent.
 */
public class OkHttpRequest {

    private static final int TYPE_GET = 30;
    private static final int TYPE_POST = 60;

    private final Builder builder;

    private OkHttpRequest(Builder builder) {
        this.builder = builder;
    }

    public void execute(HttpCallBack callBack) {
        Request request;
        try {
            request = builder.type == TYPE_GET ? getRequest() : postRequest();
        } catch (RuntimeException e) {
            invalid(callBack, e);
            return;
        }
        enqueue(request, callBack, null);
    }

    /** Multipart POST of the builder's file (part "upload") and params. */
    public void upload(HttpCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : builder.params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        if (builder.file != null) {
            File file = new File(builder.file);
            body.addFormDataPart("upload", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        Request request;
        try {
            request = requestBuilder(HttpUrl.get(builder.url)).post(body.build()).build();
        } catch (RuntimeException e) {
            invalid(callBack, e);
            return;
        }
        enqueue(request, callBack, null);
    }

    /** A request that can't be made (no or a bad URL) fails like one that found no server. */
    private static void invalid(HttpCallBack callBack, Exception e) {
        callBack.onBefore();
        finish(OkHttpTask.getInstance(), callBack, false, null, new ws_ret(-1, String.valueOf(e.getMessage())));
    }

    private Request getRequest() {
        HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
        for (Map.Entry<String, String> param : builder.params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return requestBuilder(url.build()).get().build();
    }

    private Request postRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : builder.params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return requestBuilder(HttpUrl.get(builder.url)).post(form.build()).build();
    }

    private Request.Builder requestBuilder(HttpUrl url) {
        Headers.Builder headers = new Headers.Builder();
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            headers.add(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        return new Request.Builder().url(url).headers(headers.build()).tag(builder.tag);
    }

    private void enqueue(final Request request, final HttpCallBack callBack, final File target) {
        final OkHttpTask task = OkHttpTask.getInstance();
        callBack.onBefore();
        OkHttpTask.log(request.method() + " " + request.url() + " " + request.headers());
        task.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpTask.log("failed " + request.url() + ": " + e);
                finish(task, callBack, false, null, new ws_ret(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    respond(task, response, callBack, target);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void respond(OkHttpTask task, Response response, HttpCallBack callBack, File target) {
        int code = response.code();
        OkHttpTask.log(code + " " + response.request().url());
        try {
            callBack.onFinishResponse(response);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (OkHttpTask.isExitLoginCode(code)) {
            EventBus.getDefault().post(Integer.valueOf(code));
            if (builder.focusCallBack) {
                finish(task, callBack, false, null, new ws_ret(code, message(response, readText(response))));
            } else {
                finish(task, callBack, false, null, null);
            }
            return;
        }
        if (code == 204) {
            finish(task, callBack, true, null, new ws_ret(code, response.message()));
            return;
        }
        if (code != 200) {
            finish(task, callBack, false, null, new ws_ret(code, message(response, readText(response))));
            return;
        }
        try {
            Object result;
            if (target != null) {
                result = save(response.body(), target, callBack, task);
            } else {
                String text = response.body().string();
                Type type = resultType(callBack.getClass());
                if (type == String.class || type == null && builder.notConvert) {
                    result = text;
                } else if (text.trim().isEmpty()) {
                    finish(task, callBack, true, null, new ws_ret(code, "no data"));
                    return;
                } else {
                    result = task.getmGson().fromJson(text, type == null ? Object.class : type);
                }
            }
            finish(task, callBack, false, result, null);
        } catch (Exception e) {
            // the body was read already (by onFinishResponse), can't be written or can't be parsed
            finish(task, callBack, false, null, new ws_ret(code, String.valueOf(e.getMessage())));
        }
    }

    private File save(ResponseBody body, File target, final HttpCallBack callBack, OkHttpTask task)
            throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        long lastPercent = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(target);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    final long percent = done * 100 / total;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        task.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return target;
    }

    private static String readText(Response response) {
        try {
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /** The "msg" of a JSON body, else the HTTP reason phrase. */
    private static String message(Response response, String body) {
        try {
            JsonElement json = new JsonParser().parse(body);
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                if (object.has("msg") && !object.get("msg").isJsonNull()) {
                    return object.get("msg").getAsString();
                }
            }
        } catch (Exception ignored) {
        }
        return response.code() + " " + response.message();
    }

    @SuppressWarnings("unchecked")
    private static void finish(OkHttpTask task, final HttpCallBack callBack, final boolean noData,
                               final Object result, final ws_ret error) {
        task.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (noData) {
                        callBack.onNoData(error);
                    } else if (error != null) {
                        callBack.onFail(error);
                    } else if (result != null) {
                        callBack.onSuccess(result);
                    }
                } finally {
                    callBack.onAfter();
                }
            }
        });
    }

    /** The type argument given to HttpCallBack along the callback's superclasses, or null. */
    static Type resultType(Class<?> callBackClass) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> current = callBackClass;
        while (current != null && current != HttpCallBack.class) {
            Type superType = current.getGenericSuperclass();
            Map<TypeVariable<?>, Type> next = new HashMap<>();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) parameterized.getRawType();
                Type[] args = parameterized.getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable) {
                        arg = bound.get(arg);
                    }
                    if (arg != null) {
                        next.put(vars[i], arg);
                    }
                }
                current = raw;
            } else {
                current = current.getSuperclass();
            }
            bound = next;
        }
        if (current == null) {
            return null;
        }
        return bound.get(HttpCallBack.class.getTypeParameters()[0]);
    }

    public static class Builder {

        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private int type = TYPE_POST;
        private boolean focusCallBack;
        private boolean notConvert;
        private Object tag;
        private String path;
        private String fileName;
        private String file;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder focusCallBack(boolean focusCallBack) {
            this.focusCallBack = focusCallBack;
            return this;
        }

        public Builder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Folder a download is written to. */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /** Name of the downloaded file in path. */
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** Path of the file an upload sends. */
        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public OkHttpRequest build() {
            return new OkHttpRequest(this);
        }

        public void execute(HttpCallBack callBack) {
            build().execute(callBack);
        }

        public void get(HttpCallBack callBack) {
            get(callBack, null);
        }

        public void downLoad(HttpCallBack callBack) {
            get(callBack, new File(path, fileName));
        }

        private void get(HttpCallBack callBack, File target) {
            OkHttpRequest request = build();
            Request get;
            try {
                get = request.getRequest();
            } catch (RuntimeException e) {
                invalid(callBack, e);
                return;
            }
            request.enqueue(get, callBack, target);
        }
    }
}

/*
 * Builds OkHttpRequest.Builder instances and caches, in static fields, the school code, token and
 * server addresses kept in SharedPrefUtils. Most API builders send every call to the current
 * region's router URL and carry the real endpoint in a k12url header, adding school code and token
 * headers where the endpoint needs them. Uploads and custom-URL requests go straight to their own
 * addresses. Getters load each value from preferences on first use, and setters write preferences
 * and cache together, so the two stay in step only when values change through these setters.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.text.TextUtils;

/**
 * 网络请求统一管理工厂
 */
public class HttpRequestFactory {

    /**
     * These statics cache the preference values for the running process and are reloaded lazily by
     * the getters below.
     */
    private static String schoolCode;
    private static String schoolToken;
    private static String fileUrl;
    private static String previewUrl;
    private static String fileUpUrl;
    private static String webviewHost;


    /**
     * 自动加入学校代码、token等内容的公共请求头
     * url 代表要请求的接口
     * */
    public static OkHttpRequest.Builder createApiRequest(Context context, String url){
        // The endpoint path travels in a header while the URL is always the router of whatever
        // region RegionManager reports at build time. The school code and token headers are read
        // through the lazy getters below.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        //公共参数
        builder.setType(60);
        builder.url(RegionManager.getInstance().getCurrentRegion(context).getRouter())
                .addHeader("k12url", url);
        builder.addHeader("k12code",getSchoolCode(context));
        builder.addHeader("k12app","bp");
        builder.addHeader("k12token",getSchoolToken(context));
        builder.focusCallBack(true);
        return builder;
    }

    /**
     * 自动加入学校代码、token等内容的公共请求头，返回结果不做转换
     * url 代表要请求的接口
     * */
    public static OkHttpRequest.Builder createRawRequest(Context context, String url){
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        //公共参数
        builder.setType(30);
        builder.url(RegionManager.getInstance().getCurrentRegion(context).getRouter())
                .addHeader("k12url", url);
        builder.addHeader("k12code",getSchoolCode(context));
        builder.addHeader("k12app","bp");
        builder.addHeader("k12token",getSchoolToken(context));
        builder.focusCallBack(true);
        // Differs from createApiRequest only in type 30 and notConvert, which leave the response
        // unconverted.
        builder.notConvert(true);
        return builder;
    }

    /**
     * 创建文件上传请求
     * */
    public static OkHttpRequest.Builder createUploadRequest(Context context){
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.addHeader("token",getSchoolToken(context));
        builder.setType(60);
        builder.focusCallBack(true);
        // The stored file-upload URL is joined to shard_upload with no separator. If no URL is
        // stored, the address is just shard_upload.
        builder.url(getFileUpUrl(context)+"shard_upload");
        return builder;
    }

    /**
     * 使用自定义地址的请求
     * @param context
     * @param url
     * @return
     */
    public static OkHttpRequest.Builder createUrlRequest(Context context, String url){
        // No router, headers or focusCallBack are added; the URL is used exactly as given.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        //公共参数
        builder.setType(30);
        builder.url(url);
        return builder;
    }

    public static String getSchoolToken(Context context){
        // Reloads whenever the cached token is null or empty, so an empty stored token is read
        // again on each call until one is set.
        if (TextUtils.isEmpty(schoolToken)){
            schoolToken = SharedPrefUtils.getString(context.getApplicationContext(), "school_token", "");
        }
        return schoolToken;
    }
    public static String getSchoolCode(Context context){
        if (TextUtils.isEmpty(schoolCode)){
            schoolCode = SharedPrefUtils.getString(context.getApplicationContext(), "school_code", "");
        }
        return schoolCode;
    }

    /**
     * 当接口不需要schoolcode时，从这里创建
     * */
    public static OkHttpRequest.Builder createNoTokenRequest(Context context, String url) {
        // Adds no school code or token headers, and differs from createSimpleRequest only in type
        // 60 versus 30.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        //公共参数
        builder.setType(60);
        builder.url(RegionManager.getInstance().getCurrentRegion(context).getRouter())
                .addHeader("k12url", url);
        return builder;
    }

    public static OkHttpRequest.Builder createSimpleRequest(Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        //公共参数
        builder.setType(30);
        builder.url(RegionManager.getInstance().getCurrentRegion(context).getRouter())
                .addHeader("k12url", url);
        return builder;
    }
    public static String getFileUrl(Context context){
        // Unlike the token and code getters, this checks only for null, so an empty stored value
        // is cached and not read again.
        if (fileUrl == null) {
            fileUrl = SharedPrefUtils.getString(context.getApplicationContext(), "file_url", "");
        }
        return fileUrl;
    }

    public static void setSchoolCode(Context context,String code) {
        // Writes preferences first and then the cache, so the next getter call returns the new
        // code without a read.
        SharedPrefUtils.putString(context,"school_code",code);
        schoolCode = code;
    }

    public static void setSchoolToken(Context context,String token) {

        SharedPrefUtils.putString(context,"school_token",token);
        schoolToken = token;
    }

    public static void setFileUrl(Context context,String url) {

        SharedPrefUtils.putString(context,"file_url",url);
        fileUrl = url;
    }

    public static void setPreviewUrl(Context context,String url) {
        SharedPrefUtils.putString(context,"preview_url",url);
        previewUrl = url;
    }


    public static void setFileUpUrl(Context context, String url) {
        SharedPrefUtils.putString(context,"file_up_url",url);
        fileUpUrl=url;
    }

    public static String getFileUpUrl(Context context) {
        if (fileUpUrl==null)
        {
            // Reads with the given context rather than the application context used by the other
            // getters.
            fileUpUrl=SharedPrefUtils.getString(context,"file_up_url","");
        }
        return fileUpUrl;
    }

    public static void setWebviewHost(Context context, String host) {
        SharedPrefUtils.putString(context,"webview_host", host);
        HttpRequestFactory.webviewHost = host;
    }

    public static String getWebviewHost(Context mContext) {
        if (webviewHost == null) {
            webviewHost = SharedPrefUtils.getString(mContext.getApplicationContext(), "webview_host", "");
        }
        return webviewHost;
    }


}

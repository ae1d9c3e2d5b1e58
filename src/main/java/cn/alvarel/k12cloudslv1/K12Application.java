/*
 * Application entry point that sets up process-wide services in onCreate and holds mutable state
 * that activities share through the static instance. Image loading, the crash handler, the HTTP
 * client with its certificates, the database and crash reporting are initialized in that order.
 * Lifecycle callbacks then keep every screen awake and record the resumed activity in
 * ActivityStackManager. The public fields carry the open file, the playing media and its timer
 * between screens; CameraMainActivity reads and clears them when leaving.
 */
package cn.alvarel.k12cloudslv1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.cookie.CookieJarImpl;
import android.jiang.com.library.cookie.store.MemoryCookieStore;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.WindowManager;

import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.utils.PlaybackTimer;
import cn.alvarel.k12cloudslv1.utils.ImagePipelineProvider;
import cn.alvarel.k12cloudslv1.utils.K12HttpLoggingInterceptor;
import cn.alvarel.k12cloudslv1.utils.SingleToast;
import cn.alvarel.k12cloudslv1.utils.stats.DatabaseManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class K12Application extends Application {
    /**
     * Assigned in onCreate, so code that runs before onCreate finds it null.
     */
    public static K12Application instance;

    public Map<String, Integer> countMap = new HashMap<>();
    public Map<String, QuesionTypeModel> questionTypeMap = new HashMap<>();
    public Map<String, String> extraMap = new HashMap<>();
    public Map<String, String> cacheMap = new HashMap<>();
    /**
     * Keyed by mediaTaskKey; stopVideoRecord stops and removes the entry for the current media.
     */
    public Map<String, PlaybackTimer> taskMap = new HashMap<>();
    public Set<String> pendingKeys = new HashSet<>();

    /**
     * A non-empty value means a file is open; closing that file resets this to "".
     */
    public String openFilePath = "";
    public String sessionId = "";
    public int selectedIndex = -1;
    public String mediaId = "";
    public String mediaName = "";
    public String mediaTaskKey = "";
    public String extraValue = "";
    /** 上一个打开的资源类型："video"、"audio"、"image"，没有则为空 */
    public String lastUrl = "";

    public synchronized static K12Application getInstance() {
        if (instance == null) {
            instance = new K12Application();
        }
        return instance;
    }

    public Map<String, String> getStringMap() {
        return extraMap;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that the initializers below, and any early caller of getInstance, get this
        // object.
        instance = this;

        Fresco.initialize(this, ImagePipelineProvider.getImagePipeline(this));


        // Uses the application context so the handler never holds an activity.
        CrashHandler.getInstance().init(getApplicationContext());
        OkHttpTask.debug(false);
        OkHttpTask.exitLoginCode(403, 407);
        SingleToast.getInstance(getApplicationContext());


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A write may take up to five minutes, while connecting gives up after 30 seconds.
        builder.writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(30, TimeUnit.SECONDS);

        // Cookies live only in memory, so they are lost when the process ends.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));                  //use custom implement
        builder.hostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Delegates to the platform default verifier, so hostname checks behave as they do
                // for HttpsURLConnection.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });

        K12HttpLoggingInterceptor interceptor = new K12HttpLoggingInterceptor(new K12HttpLoggingInterceptor.LogListener() {
        });
        interceptor.setLevel(K12HttpLoggingInterceptor.Level.HEADERS);
        interceptor.setLevel(K12HttpLoggingInterceptor.Level.BODY);
        // Creates the shared OkHttpTask around this client; the certificate setup below works on
        // that same instance, so it must come after this call.
        OkHttpTask.getInstance(builder.build());
        //设置证书
        InputStream[] certificates = new InputStream[0];
        try {
            certificates = new InputStream[]{
                    getAssets().open("ca.crt")
            };
            // If either asset is missing, the IOException is only printed and the client keeps
            // running without these certificates.
            OkHttpTask.getInstance().setCertificates(certificates, getAssets().open("client.bks"), "KEYSTORE_PASSWORD");
        } catch (IOException e) {
            e.printStackTrace();
        }

        DatabaseManager.getInstance(this);//初始化数据库

        //bugly 统计
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", true);
        registerActivityCallbacks();
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Every activity keeps the screen on, whatever its own settings are.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //设置acitivity常亮
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed activity becomes the one that
                // ActivityStackManager.getCurrentActivity returns.
                ActivityStackManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(base);
    }
}

/*
 * A lazily created singleton holds the client and the Gson, and getInstance(client) swaps in any
 * later non-null client. setCertificates replaces the client with one built on the given trust and
 * key stores, so only requests made afterwards use it, and on failure it just logs and keeps the
 * old one. The exit-login statuses and the debug flag are static and shared by every request.
 */
package android.jiang.com.library;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Replacement for the unserved library android.jiang.com.library (an OkHttp wrapper):
 * the shared state of the wrapper. It holds the okhttp3 client the app installs, the Gson
 * (fields marked @Expose only, nulls written) used to parse bodies, the HTTP statuses that mean
 * "session expired" and the main-thread handler the callbacks run on.
 */
public class OkHttpTask {

    private static final String TAG = "OkHttpTask";
    private static OkHttpTask instance;
    private static boolean debug;
    private static final Set<Integer> exitLoginCodes = new HashSet<>();

    private OkHttpClient client;
    private final Gson mGson;
    private final Handler handler;

    private OkHttpTask(OkHttpClient client) {
        this.client = client != null ? client : new OkHttpClient();
        this.mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpTask getInstance(OkHttpClient client) {
        if (instance == null) {
            instance = new OkHttpTask(client);
        } else if (client != null) {
            instance.client = client;
        }
        return instance;
    }

    public static OkHttpTask getInstance() {
        return getInstance(null);
    }

    public static void debug(boolean on) {
        debug = on;
    }

    /** HTTP statuses that end the login session: posted as an Integer on the default EventBus. */
    public static void exitLoginCode(int... codes) {
        synchronized (exitLoginCodes) {
            exitLoginCodes.clear();
            for (int code : codes) {
                exitLoginCodes.add(code);
            }
        }
    }

    static boolean isExitLoginCode(int code) {
        synchronized (exitLoginCodes) {
            return exitLoginCodes.contains(code);
        }
    }

    static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Gson getmGson() {
        return mGson;
    }

    void runOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Trusts the given X.509 certificates and presents the client key of the BKS key store
     * (when given) on TLS connections.
     */
    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            for (int i = 0; i < certificates.length; i++) {
                trustStore.setCertificateEntry("ca" + i, factory.generateCertificate(certificates[i]));
                certificates[i].close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore clientStore = KeyStore.getInstance("BKS");
                clientStore.load(bksFile, password.toCharArray());
                bksFile.close();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientStore, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, new TrustManager[]{trustManager}, null);
            client = client.newBuilder().sslSocketFactory(context.getSocketFactory(), trustManager).build();
        } catch (Exception e) {
            Log.w(TAG, "certificates not installed: " + e);
        }
    }
}

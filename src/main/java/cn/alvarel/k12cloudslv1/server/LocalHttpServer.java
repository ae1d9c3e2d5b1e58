/*
 * Runs an AsyncHttpServer on a local port that answers OPTIONS, GET and POST requests for any path
 * by sending the file at that path, but only when its canonical path lies under the external
 * storage root; other paths get a 404. Callers take the lazily created shared instance from
 * getInstance, call start to register routes and listen, and stop to shut down.
 */
package cn.alvarel.k12cloudslv1.server;

import android.os.Environment;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.utils.LogUtil;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.io.IOException;

public class LocalHttpServer implements HttpServerRequestCallback {
    /**
     * Read only when start calls listen, so a change must come before start.
     */
    public static int port = 65512;
    com.koushikdutta.async.http.server.AsyncHttpServer server = new com.koushikdutta.async.http.server.AsyncHttpServer();
    private static LocalHttpServer instance;


    public LocalHttpServer() {

    }

    public static LocalHttpServer getInstance() {
        if (instance == null) {
            synchronized (LocalHttpServer.class) {
                if (instance == null) {
                    instance = new LocalHttpServer();
                }
            }
        }

        return instance;
    }

    public void start() {
        // The pattern matches any run of characters, including newlines, so every path reaches
        // onRequest.
        server.addAction("OPTIONS", "[\\d\\D]*", this);
        server.get("[\\d\\D]*", this);
        server.post("[\\d\\D]*", this);
        server.listen(port);
    }


    // Serves the local file whose path is the request path, if it lies in shared storage.
    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        LogUtil.logVerbose("NIOHttpServer onRequest");
        LogUtil.logVerbose("NIOHttpServer methold = "+request.getMethod() + " path = "+request.getPath());

        String path = request.getPath();

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (isInSharedStorage(file)) {
                response.sendFile(file);
            } else {
                response.code(404).end();
            }
        }
    }

    private static boolean isInSharedStorage(File file) {
        try {
            // The trailing separator stops sibling names passing the prefix check: with root
            // "/a/b", "/a/bc/f" fails against "/a/b/".
            String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside storage, so the caller answers 404.
            return false;
        }
    }

    public void stop(){
        server.stop();
    }

}

package cn.alvarel.k12cloudslv1.server;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.utils.LogUtil;

import com.koushikdutta.async.http.server.b;
import com.koushikdutta.async.http.server.d;
import com.koushikdutta.async.http.server.g;

import java.io.File;

public class LocalHttpServer implements g {
    public static int port = 65512;
    com.koushikdutta.async.http.server.a server = new com.koushikdutta.async.http.server.a();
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
        server.a("OPTIONS", "[\\d\\D]*", this);
        server.a("[\\d\\D]*", this);
        server.b("[\\d\\D]*", this);
        server.a(port);
    }


    // Serves the local file whose path is the request path.
    @Override
    public void a(b request, d response) {
        LogUtil.logVerbose("NIOHttpServer onRequest");
        LogUtil.logVerbose("NIOHttpServer methold = "+request.c_() + " path = "+request.c());

        String path = request.c();

        if (!TextUtils.isEmpty(path)) {
            response.a(new File(path));
        }
    }

    public void stop(){
        server.a();
    }

}

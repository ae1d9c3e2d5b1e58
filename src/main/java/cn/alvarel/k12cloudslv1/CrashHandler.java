/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it tells the
 * connected socket peer that the class is over, clears session state and ends the process. init
 * must run once with an application context, because the crash path passes that context to
 * RankingManager.
 */
package cn.alvarel.k12cloudslv1;

import android.content.Context;

import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RankingManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局未捕获异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context appContext;

    private Map<String, String> extraInfo = new HashMap<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance()
    {
        return instance;
    }

    public void init(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on, every thread without its own handler reports to uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    //重写uncaughtException方法以拦截异常
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        LogUtil.logVerbose("uncaughtException e = " + e.getMessage());
        // The notice is skipped when offline, but the process still exits below.
        if (SocketSender.getInstance().isConnected()) {
            try {
                RankingManager.getInstance(appContext).stopRecord();

                JSONObject jd = new JSONObject();
                jd.put("ClassOverTime", String.valueOf(System.currentTimeMillis()));
                // The head carries the body length in UTF-8 bytes, and the same bytes are appended
                // after it.
                SocketHead classOverHead = new SocketHead("97", 1, jd.toString().getBytes("utf-8").length, 1);
                SocketSender.getInstance().sendBytes(Utils.concatBytes(classOverHead.getHeadByte(), jd.toString().getBytes("utf-8")));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            LogUtil.logVerbose("uncaughtException socket is disconnected");
        }

        // Runs whether or not the send succeeded, because any exception from the send is caught
        // above.
        Utils.clearSessionState();

        // 退出程序
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

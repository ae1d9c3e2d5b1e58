/*
 * Checks connectivity by resolving a fixed hostname through DNS on a separate thread and treating
 * any address found within three seconds as reachable. checkNetworkAsync runs that blocking check
 * on a new thread and delivers the result on the main thread.
 */
package cn.alvarel.k12cloudslv1.utils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;

/**
 * 简单的检查网络是否连接
 */
public class NetworkUtils {

    public static boolean isReachable() throws InterruptedException {
        HostResolver resolver = new HostResolver("www.baidu.com");
        Thread t = new Thread(resolver);
        //一直等到线程dead为止，最多等3秒
        t.start();
        // join returns after at most 3000 ms; a lookup still running then counts as unreachable,
        // though its thread keeps going.
        t.join(3 * 1000);
        // A failed lookup leaves the address null, which also reads as unreachable.
        return resolver.getAddress() != null;
    }

    private static class HostResolver implements Runnable {
        private String host;
        private InetAddress resolvedAddress;

        public HostResolver(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                setAddress(InetAddress.getByName(host));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Both accessors are synchronized so that an address written by the lookup thread is seen
         * by the thread that called isReachable.
         */
        public synchronized void setAddress( InetAddress address ){
            this.resolvedAddress = address;
        }

        public synchronized InetAddress getAddress(){
            return this.resolvedAddress;
        }
    }

    public static Single<Boolean> checkNetworkAsync() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                boolean connected;
                try {
                    connected = NetworkUtils.isReachable();
                    e.onSuccess(connected);
                } catch (Exception e1) {
                    // An interruption or any other exception is reported as false rather than as
                    // an error.
                    e.onSuccess(false);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

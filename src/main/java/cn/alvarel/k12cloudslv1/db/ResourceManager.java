/*
 * Gives callers one shared entry point to the resource table, reached through
 * DbUtil.getResourceService(). Reads and writes are wrapped in Singles that do nothing until
 * subscribed, run on the RxJava IO scheduler and deliver on the Android main thread. Those Singles
 * call the synchronous queryFinal and SaveOrUpdate, which callers may also call directly on their
 * own thread. delete is different: it subscribes internally and runs at once, removing the
 * resource row and then its connected records, and the caller gets no result back.
 */
package cn.alvarel.k12cloudslv1.db;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.recource.ResourceModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class ResourceManager {

    /**
     * The single shared instance, created lazily by the first getInstance call and kept for the
     * life of the process.
     */
    private static ResourceManager mResourceManager;


    public static ResourceManager getInstance() {
        // The lock is taken on every call, so two threads that both see null cannot each create an
        // instance.
        synchronized (ResourceManager.class) {
            if (mResourceManager == null) {
                mResourceManager = new ResourceManager();
            }
            return mResourceManager;
        }
    }


    private ResourceManager() {

    }


    /**
     * Nothing reads the database until a subscriber arrives; each subscription runs a fresh
     * queryFinal on an IO thread.
     */
    public Single<ResourceModel> query(@NonNull final String uuid) {
        return Single.create(new SingleOnSubscribe<ResourceModel>() {

            @Override
            public void subscribe(SingleEmitter<ResourceModel> emitter) throws Exception {
                // If the subscriber has already disposed, the database read is skipped entirely.
                if (!emitter.isDisposed()) {
                    try {
                        // Any exception from the read goes to onError instead of escaping
                        // subscribe.
                        emitter.onSuccess(queryFinal(uuid));
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs synchronously on the caller's thread, unlike the Single-returning methods.
     */
    public long getCount() {
        return DbUtil.getResourceService().count();
    }

    /**
     * Wraps the model in a one-element list so both overloads share one write path.
     */
    public Single<Boolean> save(ResourceModel model) {
        List<ResourceModel> list = new ArrayList<ResourceModel>();
        list.add(model);
        return save(list);
    }

    public Single<Boolean> save(List<ResourceModel> resourceModel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                if (!emitter.isDisposed()) {
                    try {
                        // The Single succeeds with true once SaveOrUpdate returns; any exception
                        // it throws becomes onError.
                        emitter.onSuccess(SaveOrUpdate(resourceModel));
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Blocks on the caller's thread; the result is always true, so a failure shows up only as a
     * thrown exception.
     */
    public Boolean SaveOrUpdate(List<ResourceModel> list) {
        DbUtil.getResourceService().saveOrUpdate(list);
        return true;
    }


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either returns null without touching
     * the database.
     */
    public ResourceModel queryFinal(final String uuid) {
        return TextUtils.isEmpty(uuid) ? null : DbUtil.getResourceService().query(uuid);
    }


    public List<ResourceModel> queryFinal(String uuid, String... params) {
        return TextUtils.isEmpty(uuid) ? null : DbUtil.getResourceService().query(uuid, params);
    }

    /**
     * The deletion starts as soon as this is called, because the method subscribes itself.
     */
    public void delete(final ResourceModel resourceModel) {
        Single.create(new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    DbUtil.getResourceService().delete(resourceModel);
                    // The connected records are removed only after the resource row is deleted; if
                    // the first delete throws, this line is skipped.
                    DbUtil.getResourceConnectService().delete(resourceModel.getUuids());
                    e.onSuccess(true);
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {

                    // The observer's callbacks are empty, so success and failure are both ignored
                    // and nothing is disposed.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}

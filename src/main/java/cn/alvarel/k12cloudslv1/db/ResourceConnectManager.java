/*
 * Stores links between a module_id and a resource uuid, with RxJava Singles that subscribe on the
 * io scheduler and deliver on the Android main thread. Each Single wraps a synchronous method
 * (queryFinal, deleteFinal, SaveOrUpdate) that callers may also call directly on their own thread.
 * Saving skips any link whose module_id and uuid pair already has a stored row. Deleting by
 * module_id and uuid passes every matching row to the service's delete. All storage goes through
 * DbUtil.getResourceConnectService().
 */
package cn.alvarel.k12cloudslv1.db;

import android.support.annotation.NonNull;

import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton with no state of its own.
 */
public class ResourceConnectManager {
    private static ResourceConnectManager mResourceManager;

    public static ResourceConnectManager getInstance() {
        synchronized (ResourceConnectManager.class) {
            if (mResourceManager == null) {
                mResourceManager = new ResourceConnectManager();
            }
        }
        return mResourceManager;
    }

    private ResourceConnectManager() {

    }

    /**
     * Emits all links for module_id. A negative id makes queryFinal return null, which an RxJava 2
     * Single turns into a NullPointerException error instead of a value.
     */
    public Single<List<ResourceConnectModel>> query(@NonNull final int module_id) {

        return Single.create(new SingleOnSubscribe<List<ResourceConnectModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<ResourceConnectModel>> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        emitter.onSuccess(queryFinal(module_id));
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Synchronous count of all link rows, run on the caller's thread.
     */
    public long getCount() {
        return DbUtil.getResourceConnectService().count();
    }

    /**
     * Looks up the rows for this module_id and uuid and deletes them. It emits true even when
     * nothing matched, so true means only that no exception occurred.
     */
    public Single<Boolean> delete(final int module_id, final String uuid) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        List<ResourceConnectModel> connectModels = queryFinal(module_id, uuid);
                        if (null != connectModels && connectModels.size() > 0) {
                            deleteFinal(connectModels);
                        }
                        emitter.onSuccess(true);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous deletes that pass the list or single row straight to the service.
     */
    public void deleteFinal(List<ResourceConnectModel> list) {
        DbUtil.getResourceConnectService().delete(list);
    }

    public void deleteFinal(ResourceConnectModel model) {
        DbUtil.getResourceConnectService().delete(model);
    }

    public Single<Boolean> delete(final ResourceConnectModel model) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        deleteFinal(model);
                        emitter.onSuccess(true);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Boolean> delete(final List<ResourceConnectModel> model) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        deleteFinal(model);
                        emitter.onSuccess(true);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps one link in a list so it goes through the same duplicate check as batch saves.
     */
    public Single<Boolean> save(final ResourceConnectModel model) {
        List<ResourceConnectModel> resourceModels = new ArrayList<>();
        resourceModels.add(model);
        return save(resourceModels);
    }

    /**
     * SaveOrUpdate returns true whenever it finishes, so failures arrive only through onError.
     */
    public Single<Boolean> save(final List<ResourceConnectModel> resourceModel) {

        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        emitter.onSuccess(SaveOrUpdate(resourceModel));
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Inserts each link whose module_id and uuid pair has no stored row; existing matches are
     * never passed to the service. Each item costs one query before any insert: for a list of 3
     * where the second already exists, this runs 3 queries and 2 saves. A null list or null
     * element throws, and the save Single reports that as an error.
     */
    public Boolean SaveOrUpdate(List<ResourceConnectModel> list) {
        for (int i = 0; i < list.size(); i++) {
            ResourceConnectModel model = list.get(i);
            // A negative module_id makes queryFinal return null, so such links are saved without
            // any duplicate check.
            List<ResourceConnectModel> modelList = queryFinal(model.getModule_id(), model.getUuid());
            if (modelList == null || modelList.size() <= 0) {
                DbUtil.getResourceConnectService().save(model);
            }
        }
        return true;
    }

    /**
     * Negative ids return null without touching the database; otherwise the id is bound as its
     * decimal text, for example 7 becomes "7".
     */
    public List<ResourceConnectModel> queryFinal(int module_id) {
        if (module_id < 0)
            return null;
        return DbUtil.getResourceConnectService().query(" where module_id=? ", "" + module_id);
    }

    public List<ResourceConnectModel> queryFinal(int module_id, String uuid) {
        if (module_id < 0)
            return null;
        // The uuid is bound through string concatenation, so a null uuid is matched as the text
        // "null".
        return DbUtil.getResourceConnectService().query(" where module_id=? and uuid=? ", "" + module_id, "" + uuid);
    }

}

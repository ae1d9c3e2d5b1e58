package cn.alvarel.k12cloudslv1.db;

import android.support.annotation.NonNull;

import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModel;

import io.reactivex.a.b.a;
import io.reactivex.r;
import io.reactivex.s;
import io.reactivex.u;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over resource-connect rows, each identified by the pair (module_id, uuid).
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
     * Rows are filtered by module_id alone. queryFinal rejects negative ids before querying.
     */
    public r<List<ResourceConnectModel>> query(@NonNull final int module_id) {

        return r.a(new u<List<ResourceConnectModel>>() {
            @Override
            public void subscribe(s<List<ResourceConnectModel>> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        emitter.onSuccess(queryFinal(module_id));
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).b(io.reactivex.g.a.b()).a(a.a());

    }

    public long getCount() {
        return DbUtil.getResourceService().count();
    }

    /**
     * Deletes every row matching both module_id and uuid. It emits true even when no row matched.
     */
    public r<Boolean> delete(final int module_id, final String uuid) {
        return r.a(new u<Boolean>() {
            @Override
            public void subscribe(s<Boolean> emitter) {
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
        }).b(io.reactivex.g.a.b()).a(a.a());
    }

    public void deleteFinal(List<ResourceConnectModel> list) {
        DbUtil.getResourceConnectService().delete(list);
    }

    public void deleteFinal(ResourceConnectModel model) {
        DbUtil.getResourceConnectService().delete(model);
    }

    public r<Boolean> delete(final ResourceConnectModel model) {
        return r.a(new u<Boolean>() {
            @Override
            public void subscribe(s<Boolean> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        deleteFinal(model);
                        emitter.onSuccess(true);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).b(io.reactivex.g.a.b()).a(a.a());
    }

    public r<Boolean> delete(final List<ResourceConnectModel> model) {
        return r.a(new u<Boolean>() {
            @Override
            public void subscribe(s<Boolean> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        deleteFinal(model);
                        emitter.onSuccess(true);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }
        }).b(io.reactivex.g.a.b()).a(a.a());
    }

    /**
     * Wraps the model in a one-element list, so the same duplicate check as the list save applies.
     */
    public r<Boolean> save(final ResourceConnectModel model) {
        List<ResourceConnectModel> resourceModels = new ArrayList<>();
        resourceModels.add(model);
        return save(resourceModels);
    }

    public r<Boolean> save(final List<ResourceConnectModel> resourceModel) {

        return r.a(new u<Boolean>() {
            @Override
            public void subscribe(s<Boolean> emitter) {
                if (!emitter.isDisposed()) {
                    try {
                        emitter.onSuccess(SaveOrUpdate(resourceModel));
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }

        }).b(io.reactivex.g.a.b()).a(a.a());
    }

    /**
     * Insert only: a model whose (module_id, uuid) pair already exists is skipped, not updated. A
     * negative module_id makes queryFinal return null, so such a model is always inserted. The
     * result is always true.
     */
    public Boolean SaveOrUpdate(List<ResourceConnectModel> list) {
        for (int i = 0; i < list.size(); i++) {
            ResourceConnectModel model = list.get(i);
            List<ResourceConnectModel> modelList = queryFinal(model.getModule_id(), model.getUuid());
            if (modelList == null || modelList.size() <= 0) {
                DbUtil.getResourceConnectService().save(model);
            }
        }
        return true;
    }

    /**
     * A negative module_id returns null without querying. The id is bound as decimal text, so 7
     * becomes "7".
     */
    public List<ResourceConnectModel> queryFinal(int module_id) {
        if (module_id < 0)
            return null;
        return DbUtil.getResourceConnectService().query(" where module_id=? ", "" + module_id);
    }

    public List<ResourceConnectModel> queryFinal(int module_id, String uuid) {
        if (module_id < 0)
            return null;
        // uuid is joined to an empty string, so a null uuid is matched as the text "null".
        return DbUtil.getResourceConnectService().query(" where module_id=? and uuid=? ", "" + module_id, "" + uuid);
    }

}

package cn.alvarel.k12cloudslv1.db;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.recource.ResourceModel;

import io.reactivex.a.b.a;
import io.reactivex.disposables.b;
import io.reactivex.r;
import io.reactivex.s;
import io.reactivex.t;
import io.reactivex.u;

import java.util.ArrayList;
import java.util.List;

/**
 * Single access point for resource records; all database work goes through DbUtil's resource
 * service.
 */
public class ResourceManager {

    private static ResourceManager mResourceManager;


    /**
     * Creates the one instance on first use; the lock is taken on every call, not only the first.
     */
    public static ResourceManager getInstance() {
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
     * Runs queryFinal off the caller. Nothing is emitted once disposed, and any exception from the
     * lookup is delivered as an error.
     */
    public r<ResourceModel> query(@NonNull final String uuid) {
        return r.a(new u<ResourceModel>() {

            @Override
            public void subscribe(s<ResourceModel> emitter) throws Exception {
                if (!emitter.isDisposed()) {
                    try {
                        emitter.onSuccess(queryFinal(uuid));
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
     * Wraps the one model in a list so single and batch saves share one path.
     */
    public r<Boolean> save(ResourceModel model) {
        List<ResourceModel> list = new ArrayList<ResourceModel>();
        list.add(model);
        return save(list);
    }

    public r<Boolean> save(List<ResourceModel> resourceModel) {
        return r.a(new u<Boolean>() {

            @Override
            public void subscribe(s<Boolean> emitter) throws Exception {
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
     * Always returns true; a failed write shows up only as an exception.
     */
    public Boolean SaveOrUpdate(List<ResourceModel> list) {
        DbUtil.getResourceService().saveOrUpdate(list);
        return true;
    }


    /**
     * A null or empty uuid gives null without touching the database.
     */
    public ResourceModel queryFinal(final String uuid) {
        return TextUtils.isEmpty(uuid) ? null : DbUtil.getResourceService().query(uuid);
    }


    /**
     * Same empty check as above: the result is null, not an empty list.
     */
    public List<ResourceModel> queryFinal(String uuid, String... params) {
        return TextUtils.isEmpty(uuid) ? null : DbUtil.getResourceService().query(uuid, params);
    }

    /**
     * Deletes the resource row first, then its connection rows by getUuids(); if the first delete
     * throws, the second never runs. The caller gets no result either way.
     */
    public void delete(final ResourceModel resourceModel) {
        r.a(new u<Boolean>() {

            @Override
            public void subscribe(s<Boolean> e) throws Exception {
                try {
                    DbUtil.getResourceService().delete(resourceModel);
                    DbUtil.getResourceConnectService().delete(resourceModel.getUuids());
                    e.onSuccess(true);
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).b(io.reactivex.g.a.b()).a(a.a())
                .a(new t<Boolean>() {

                    @Override
                    public void onSubscribe(b d) {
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

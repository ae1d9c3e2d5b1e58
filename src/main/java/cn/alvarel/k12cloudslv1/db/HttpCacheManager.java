/*
 * Caches HTTP responses in the local database keyed by URL and stores each payload as text.
 * Strings are stored as given; any other object is stored as Base64 of its Java serialization. The
 * save and query methods wrap the synchronous saveStringFinal and queryFinal in RxJava Singles
 * that subscribe on the io scheduler and deliver on the Android main thread. query() undoes the
 * encoding with parseString2Object, while queryString() returns the stored text untouched. Storage
 * goes through the shared HttpCacheService from DbUtil.
 */
package cn.alvarel.k12cloudslv1.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Process-wide singleton created lazily under a class lock; it has no fields besides the instance,
 * so all cache state lives in the database.
 */
public final class HttpCacheManager {
    private static HttpCacheManager mCacheManager;

    public static HttpCacheManager getInstance() {
        synchronized (HttpCacheManager.class) {
            if (mCacheManager == null) {
                mCacheManager = new HttpCacheManager();
            }
        }
        return mCacheManager;
    }

    private HttpCacheManager() {

    }

    /**
     * Emits the stored text for url without decoding, so it suits entries saved from a String
     * model. A missing row becomes an error with the message "no data", because an RxJava Single
     * cannot emit null.
     */
    public Single<String> queryString(@NonNull final String url) {
        return Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    String result = HttpCacheManager.this.queryFinal(url);
                    // If the subscriber has already disposed, the missing-data case emits nothing
                    // at all.
                    if (result == null) {
                        if (!emitter.isDisposed())
                            emitter.onError(new Throwable("no data"));
                    } else {
                        emitter.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Decodes the stored text back into an object and casts it to T unchecked, so a wrong T
     * surfaces only later as a ClassCastException where the subscriber uses the value. Entries
     * saved as plain strings are usually not valid serialized data; decoding them then fails with
     * a printed stack trace, and the caller gets the "no data" error.
     */
    public <T> Single<T> query(@NonNull final String url) {
        return Single.create(new SingleOnSubscribe<T>() {

            @Override
            public void subscribe(SingleEmitter<T> emitter) {
                try {
                    Object result = parseString2Object(HttpCacheManager.this.queryFinal(url));
                    if (null == result) {
                        if (!emitter.isDisposed())
                            emitter.onError(new Throwable("no data"));
                    } else {
                        emitter.onSuccess((T) result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous row count of the whole cache table, run on the calling thread.
     */
    public long getCount() {
        return DbUtil.getHttpCacheService().count();
    }

    /**
     * Turns model into text, keeping a String as is and serializing then Base64-encoding anything
     * else. It emits false without touching the database when that text is empty, for example for
     * an empty String or for an object that is not Serializable, whose serialization yields null.
     * Otherwise it builds a row from url, extra, extra2 and md5 and emits what saveStringFinal
     * returns.
     */
    public Single<Boolean> save(@NonNull final String url, @NonNull final Object model, @Nullable final String extra, final String extra2, final String md5) {
        return Single.create(new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                String value;
                if (model instanceof String) {
                    value = (String) model;
                } else {
                    value = HttpCacheManager.parseModel2String(model);
                }
                if (TextUtils.isEmpty(value)) {
                    if (!emitter.isDisposed())
                        emitter.onSuccess(false);
                } else {
                    HttpCacheModel cacheModel = new HttpCacheModel(url);
                    cacheModel.setExtra(extra);
                    cacheModel.setResult(value);
                    cacheModel.setExtra2(extra2);
                    cacheModel.setMd5(md5);
                    // The write sits inside this check, so nothing is saved once the subscriber
                    // has disposed.
                    if (!emitter.isDisposed())
                        try {
                            emitter.onSuccess(saveStringFinal(cacheModel).booleanValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shorthand that stores empty strings for extra2 and md5.
     */
    public Single<Boolean> save(@NonNull final String url, @NonNull final Object model, @Nullable final String extra) {
        return save(url, model, extra, "", "");
    }

    /**
     * Saves a caller-built row unchanged; its url and result must already be set, or
     * saveStringFinal reports false.
     */
    public Single<Boolean> save(final HttpCacheModel cacheModel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (!emitter.isDisposed())
                    emitter.onSuccess(saveStringFinal(cacheModel));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous write used by every save variant; returns false for a null model, an empty url
     * or an empty result.
     */
    public Boolean saveStringFinal(HttpCacheModel model) {
        if (model == null) {
            return false;
        }
        if (TextUtils.isEmpty(model.getUrl())) {
            return false;
        }
        if (TextUtils.isEmpty(model.getResult())) {
            return false;
        }
        model.setUrl(model.getUrl());
        // If a row for this url already holds a non-empty extra equal to the new one, the method
        // returns true without writing, even when the result differs. For example, a stored extra
        // "a" and a new extra "a" keep the old result. A stored empty extra never matches, so such
        // rows always go to saveOrUpdate.
        HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(model.getUrl());
        if (cacheModel != null && !TextUtils.isEmpty(cacheModel.getExtra()) && cacheModel.getExtra().equals(model.getExtra())) {
            return true;
        }
        return DbUtil.getHttpCacheService().saveOrUpdate(model);

    }

    /**
     * Returns the result text of the first row matching url, or null for an empty url or no match;
     * when several rows match, list order alone decides which one is used.
     */
    public String queryFinal(String url) {

        if (TextUtils.isEmpty(url))
            return null;

        List<HttpCacheModel> list = DbUtil.getHttpCacheService().query(" where url=? ", url);
        if (list == null || list.size() == 0)
            return null;
        else
            return list.get(0).getResult();

    }

    /**
     * Java-serializes model and Base64-encodes the bytes into a String. It returns null for a null
     * model or when writeObject throws IOException, for example for a class that is not
     * Serializable. The class lock lets only one conversion run at a time.
     */
    private static String parseModel2String(Object model) {
        synchronized (HttpCacheManager.class) {
            if (null != model) {
                String value = null;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos;
                try {
                    oos = new ObjectOutputStream(bos);
                    oos.writeObject(model);
                    // Base64-encode the serialized bytes
                    value = new String(org.apache.commons.codec.binary.Base64.encodeBase64(bos.toByteArray()));
                    oos.close();
                    return value;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            } else {
                return null;
            }
        }

    }

    /**
     * Inverse of parseModel2String: reads one object from the decoded bytes and returns it. It
     * returns null for an empty string or on any failure, after printing the stack trace.
     */
    public static Object parseString2Object(String str) {
        if (!TextUtils.isEmpty(str)) {
            Object obj = null;
            // Base64-decode back into the serialized bytes
            byte[] data = org.apache.commons.codec.binary.Base64.decodeBase64(str.getBytes());
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bis);
                obj = ois.readObject();
                ois.close();
                return obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}

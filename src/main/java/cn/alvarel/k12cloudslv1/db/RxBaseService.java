/*
 * Extends BaseService with RxJava variants of common greenDAO operations, using a typed reference
 * to the same AbstractDao the base class receives. Methods prefixed rx wrap one DAO call in a
 * Single that runs on the IO scheduler and delivers on the Android main thread; nothing runs until
 * a subscriber arrives. The overridden methods call the DAO directly and block the caller's
 * thread. List and array writes, updates and deletes use the DAO's InTx variants, so each batch
 * runs in one transaction.
 */
package cn.alvarel.k12cloudslv1.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Arrays;
import java.util.List;

public class RxBaseService<T, K> extends BaseService<T, K> {

    /**
     * The typed copy of the DAO passed to super; because the constructor takes a raw AbstractDao,
     * this assignment is unchecked.
     */
    private AbstractDao<T, K> mDao;
    public RxBaseService(AbstractDao dao) {
        super(dao);
        mDao = dao;
    }

    public Single<Boolean> rxSave(final T item) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                // An insert result of -1 is turned into an error; any other value is taken as the
                // new row id. An exception thrown by insert escapes subscribe, and Single.create
                // passes it to onError.
                if(mDao.insert(item)==-1){
                    e.onError(new Throwable("保存失败"));
                }else{
                    e.onSuccess(true);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Arrays.asList gives a fixed-size list view of the varargs array, so this overload shares the
     * list path.
     */
    public Single<Boolean> rxSave(T... items) {
        return rxSave(Arrays.asList(items));
    }

    public Single<Boolean> rxSave(final List<T> items) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    // All items are inserted in one transaction. On failure the stack trace is
                    // printed and the exception goes to onError.
                    mDao.insertInTx(items);
                    e.onSuccess(true);
                } catch (Exception error) {
                    error.printStackTrace();
                    e.onError(error);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * insertOrReplace overwrites any existing row with the same key instead of failing, so this
     * works as an upsert for one item.
     */
    public Single<Boolean> rxSaveOrUpdate(final T item) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    if(mDao.insertOrReplace(item)==-1){
                        e.onError(new Throwable("保存失败"));
                    }else{
                        e.onSuccess(true);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    e.onError(error);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void saveOrUpdate(T... items) {
        // Runs on the caller's thread and upserts every item in one transaction.
        mDao.insertOrReplaceInTx(items);
    }

    @Override
    public void saveOrUpdate(List<T> list) {
        mDao.insertOrReplaceInTx(list);
    }

    @Override
    public void deleteByKey(K key) {
        // Deletes by key without needing a loaded entity.
        mDao.deleteByKey(key);
    }

    @Override
    public void delete(T item) {
        mDao.delete(item);
    }

    @Override
    public void delete(T... items) {
        mDao.deleteInTx(items);
    }

    @Override
    public void delete(List<T> list) {
        mDao.deleteInTx(list);
    }

    @Override
    public void deleteAll() {
        mDao.deleteAll();
    }

    @Override
    public void update(T item) {
        mDao.update(item);
    }

    @Override
    public void update(T... items) {
        mDao.updateInTx(items);
    }

    @Override
    public void update(List<T> list) {
        mDao.updateInTx(list);
    }

    /**
     * load looks the row up by primary key and runs on the IO thread only after subscription.
     */
    public Single<T> rxQuery(final K key) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> e) throws Exception {
                e.onSuccess(mDao.load(key));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<T>> rxQueryAll() {
        return Single.create(new SingleOnSubscribe<List<T>>() {
            @Override
            public void subscribe(SingleEmitter<List<T>> e) throws Exception {
                // Emits every row in the table; an empty table gives an empty list.
                e.onSuccess(mDao.loadAll());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * where is a raw SQL fragment placed after the DAO's SELECT, and params fill its ?
     * placeholders in order.
     */
    public Single<List<T>> rxQuery(final String where, final String... params) {
        return Single.create(new SingleOnSubscribe<List<T>>() {
            @Override
            public void subscribe(SingleEmitter<List<T>> e) throws Exception {
                e.onSuccess(mDao.queryRaw(where, params));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public QueryBuilder<T> queryBuilder() {
        return mDao.queryBuilder();
    }

    @Override
    public long count() {
        return mDao.count();
    }

    @Override
    public void refresh(T item) {
        // Reloads the entity's fields from its row in the database.
        mDao.refresh(item);
    }

    @Override
    public void detach(T item) {
        // Removes the entity from the session's identity scope, so later queries build a new
        // instance for that row.
        mDao.detach(item);
    }
}

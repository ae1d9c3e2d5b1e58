/*
 * Wraps one greenDAO DAO and forwards every create, read, update, delete and count call to it
 * unchanged. The only additions are a null-key check on lookup and a success flag on single
 * upsert. Subclasses fix the entity type T and the key type K, and the DAO handed in decides the
 * table.
 */
package cn.alvarel.k12cloudslv1.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 数据表服务的基类：对一个DAO的增删改查
 */
public class BaseService<T, K> {

    private AbstractDao<T, K> mDao;

    /**
     * The DAO is raw, so its entity and key types are not checked against T and K here.
     */
    public BaseService(AbstractDao dao) {
        mDao = dao;
    }

    public void save(T item) {
        mDao.insert(item);
    }

    /**
     * 有相同主键的记录则替换，否则插入；返回是否成功
     */
    public boolean saveOrUpdate(T item) {
        // insertOrReplace returns the SQLite row id, and -1 is read as failure.
        return mDao.insertOrReplace(item) != -1;
    }

    public void saveOrUpdate(T... items) {
        // The array and list forms use the InTx methods, which run all the rows in one
        // transaction.
        mDao.insertOrReplaceInTx(items);
    }

    public void saveOrUpdate(List<T> list) {
        mDao.insertOrReplaceInTx(list);
    }

    public void deleteByKey(K key) {
        mDao.deleteByKey(key);
    }

    public void delete(T item) {
        mDao.delete(item);
    }

    public void delete(T... items) {
        mDao.deleteInTx(items);
    }

    public void delete(List<T> list) {
        mDao.deleteInTx(list);
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    public void update(T item) {
        mDao.update(item);
    }

    public void update(T... items) {
        mDao.updateInTx(items);
    }

    public void update(List<T> list) {
        mDao.updateInTx(list);
    }

    /**
     * 按主键查询，主键为null或无此记录时返回null
     */
    public T query(K key) {
        // A null key returns null at once, without calling load.
        return key == null ? null : mDao.load(key);
    }

    public List<T> queryAll() {
        return mDao.loadAll();
    }

    /**
     * where为SQL条件（如 " where url=? "），其中的?依次由params填入
     */
    public List<T> query(String where, String... params) {
        return mDao.queryRaw(where, params);
    }

    public QueryBuilder<T> queryBuilder() {
        return mDao.queryBuilder();
    }

    public long count() {
        return mDao.count();
    }

    public void refresh(T item) {
        mDao.refresh(item);
    }

    public void detach(T item) {
        mDao.detach(item);
    }
}

package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 数值缓存
 */
public  class IntStore {
    /**
     * Lazily created and not synchronized. Values live only in memory.
     */
    public static IntStore instance;

    private Map<String, Integer> values = new HashMap<>();

    public static IntStore getInstance() {
        if (instance == null) {
            instance = new IntStore();
        }
        return instance;
    }

    public Map getValues() {
        if (values == null) values = new HashMap<>();
        return values;
    }

    public void put(String key, int value) {
        getValues().put(key, value);
    }

    public void clear(){
        getValues().clear();
    }

    /**
     * Only an empty key defaults to 0. Any other key must have been stored first, because an
     * absent entry cannot be cast to int.
     */
    public int get(String key) {
        if (TextUtils.isEmpty(key)) return 0;
        return (int) getValues().get(key);
    }
}

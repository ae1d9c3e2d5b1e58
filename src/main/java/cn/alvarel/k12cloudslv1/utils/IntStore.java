/*
 * Holds int values by string key in one map shared across the process, reached through a lazily
 * created singleton.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 数值缓存
 */
public  class IntStore {
    public static IntStore instance;

    private Map<String, Integer> values = new HashMap<>();

    public static IntStore getInstance() {
        if (instance == null) {
            instance = new IntStore();
        }
        return instance;
    }

    public Map getValues() {
        // Recreates the map if it is ever null, so put, clear and get never work on a null map.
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
     * An empty key, or one not stored (or cleared since), gives 0.
     */
    public int get(String key) {
        if (TextUtils.isEmpty(key)) return 0;
        Integer value = (Integer) getValues().get(key);
        return value == null ? 0 : value;
    }
}

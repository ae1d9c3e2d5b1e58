/*
 * Keeps one process-wide set of four String-to-String maps and hands them out by reference, so
 * callers read and edit them directly. reset drops only editMap, while clearAll empties all four.
 * The maps are plain HashMaps and only getInstance is synchronized, so callers that touch the maps
 * from several threads have to coordinate those edits themselves.
 */
package cn.alvarel.k12cloudslv1.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 学生与答题器的绑定缓存（本节课内有效）。
 * editMap/savedMap：名单页里待确认的修改和已发送的绑定，按学号；
 * bindMap/savedBindMap：收集答案时临时绑定的答题器和已发送的绑定，按学号。
 */
public class BindCacheManager {

    private static BindCacheManager instance;

    private final Map<String, String> editMap = new HashMap<>();
    private final Map<String, String> savedMap = new HashMap<>();
    private final Map<String, String> bindMap = new HashMap<>();
    private final Map<String, String> savedBindMap = new HashMap<>();

    private BindCacheManager() {
    }

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * create two instances.
     */
    public static synchronized BindCacheManager getInstance() {
        if (instance == null) {
            instance = new BindCacheManager();
        }
        return instance;
    }

    public Map<String, String> getEditMap() {
        return editMap;
    }

    public Map<String, String> getSavedMap() {
        return savedMap;
    }

    public Map<String, String> getBindMap() {
        return bindMap;
    }

    public Map<String, String> getSavedBindMap() {
        return savedBindMap;
    }

    /**
     * 放弃名单页里未确认的修改
     */
    public void reset() {
        editMap.clear();
    }

    /**
     * 下课或换班时清空全部绑定
     */
    public void clearAll() {
        editMap.clear();
        savedMap.clear();
        bindMap.clear();
        savedBindMap.clear();
    }
}

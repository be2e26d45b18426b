/*
 * Keeps a keyed registry of open activities in one shared instance so they can all be finished
 * together. Activities register and unregister by key, and a later put with the same key replaces
 * the earlier one.
 */
package com.talmevia.sc.common;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记录打开的页面, 用于退出和返回主页时关闭它们
 */
public class SysApplication {

    private static final SysApplication instance = new SysApplication();
    /**
     * LinkedHashMap keeps registration order, so activities finish in the order they were opened.
     */
    private final Map<String, Activity> activities = new LinkedHashMap<>();

    public static SysApplication getInstance() {
        return instance;
    }

    public void putActivity(String key, Activity activity) {
        activities.put(key, activity);
    }

    public void removeActivity(String key) {
        activities.remove(key);
    }

    /** Finishes every registered activity but the one under the given key. */
    public void closeAllActivityExceptOne(String key) {
        // Iterates over a copy because removing from the live map inside its own loop would throw
        // ConcurrentModificationException.
        for (Map.Entry<String, Activity> entry : new LinkedHashMap<>(activities).entrySet()) {
            if (!entry.getKey().equals(key)) {
                entry.getValue().finish();
                activities.remove(entry.getKey());
            }
        }
    }
}

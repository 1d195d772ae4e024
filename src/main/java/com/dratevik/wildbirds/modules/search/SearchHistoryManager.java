/*
 * Keeps search history as one map from user name to a list of tags, newest first and at most ten
 * per user. The map is saved as UTF-8 JSON under "search_history" through IOUtils. It stays null
 * until a load finds data or the first addHistory creates it. Load and save each come in a direct
 * form and a background form run by the thread service with the same body, and every I/O or
 * parsing error is swallowed, leaving the map as it was. The read methods return copies; the add
 * and remove methods change the map in place and need a save to persist.
 */
package com.dratevik.wildbirds.modules.search;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索历史保存
 */
public class SearchHistoryManager {
    /**
     * Cap per user; once an add goes past it, the oldest tag is dropped.
     */
    private static final int MAX_HISTORY_SIZE = 10;
    HashMap<String, List<String>> historyMap;

    public SearchHistoryManager() {
    }

    /**
     * 从磁盘中加载搜索历史记录
     */
    public void loadFromDisk() {
        try {
            // Null bytes mean nothing is stored yet, and historyMap is left unchanged.
            byte[] historyBytes = IOUtils.getBytes("search_history");
            if (historyBytes != null) {
                String historyContent = new String(historyBytes, "utf-8");
                Gson gson = new Gson();
                // Replaces the whole in-memory map, discarding any entries that were added before
                // the load.
                historyMap = gson.fromJson(historyContent, HashMap.class);
            }
        } catch (Throwable e) {
            // ignore exception
        }
    }

    /**
     * 异步加载
     */
    public void loadAsync() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] historyBytes = IOUtils.getBytes("search_history");
                    if (historyBytes != null) {
                        String historyContent = new String(historyBytes, "utf-8");
                        Gson gson = new Gson();
                        historyMap = gson.fromJson(historyContent, HashMap.class);
                    }
                } catch (Throwable e) {
                    // ignore exception
                }
            }
        };
        ((IThread) ServiceProxyFactory.getBaseProxy().getService("thread")).execute(runnable, "loadSearchHistory");
    }

    /**
     * 将历史记录保存到磁盘
     */
    public void saveToDisk() {
        try {
            // With no map, nothing is written, so any data already stored is kept.
            if (historyMap != null) {
                Gson gson = new Gson();
                String historyMapString = gson.toJson(historyMap);
                IOUtils.putBytes("search_history", historyMapString.getBytes("utf-8"));
            }
        } catch (Throwable e) {
            // ignore exception
        }

    }

    /**
     * 异步保存
     */
    public void saveAsync() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (historyMap != null) {
                        Gson gson = new Gson();
                        String historyMapString = gson.toJson(historyMap);
                        IOUtils.putBytes("search_history", historyMapString.getBytes("utf-8"));
                    }
                } catch (Throwable e) {
                    // ignore exception
                }
            }
        };
        ((IThread) ServiceProxyFactory.getBaseProxy().getService("thread")).execute(runnable, "saveSearchHistory");
    }


    public HashMap<String, List<String>> getHistoryCopy() {
        // Copies only the outer map; the per-user lists are still shared with this manager.
        return historyMap == null ? null : new HashMap<>(historyMap);
    }

    /**
     * 返回某人的使用历史，若没有则返回null
     */
    public List<String> getHistory(String user) {
        // Returns a new list on each call, or null when nothing is loaded or the user has no
        // entries.
        return historyMap == null ? null : (historyMap.get(user) == null ? null : new ArrayList<>(historyMap.get(user)));
    }

    /**
     * 添加某人的一条历史记录，最大10条
     */
    public void addHistory(String user, String tag) {
        if (StringUtil.isBlank(user) || StringUtil.isBlank(tag))
            return;

        if (historyMap == null) {
            historyMap = new HashMap<>();
        }

        List<String> list = historyMap.get(user);
        if (list == null) {
            list = new ArrayList<>();
            historyMap.put(user, list);
        }

        // A tag already present is moved to the front rather than stored twice; for example,
        // [kite, owl] plus "owl" gives [owl, kite].
        if (list.contains(tag)) {
            list.remove(tag);
        }
        list.add(0, tag);
        if (list.size() > MAX_HISTORY_SIZE) {
            // Removes by index, which drops the last and oldest entry, so adding an eleventh tag
            // leaves ten.
            list.remove(list.size() - 1);
        }
    }

    /**
     * 删除某人的一条历史记录
     */
    public void removeHistoryItem(String user, String tag) {
        if (StringUtil.isBlank(user) || StringUtil.isBlank(tag) || historyMap == null)
            return;

        List<String> list = historyMap.get(user);
        if (list != null) {
            // Removes the first matching entry; a tag that is not in the list changes nothing.
            list.remove(tag);
        }
    }

    /**
     * 删除某人的所有搜索历史
     */
    public void removeHistoryOf(String user) {
        if (StringUtil.isBlank(user))
            return;
        if (historyMap != null) {
            historyMap.remove(user);
        }
    }

    /**
     * 清空所有用户的所有历史
     */
    public void clearAll() {
        if (historyMap != null)
            historyMap.clear();
    }
}

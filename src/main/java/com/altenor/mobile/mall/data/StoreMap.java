/*
 * Caches StoreInfo objects by integer id. String ids are converted before lookup, with the two
 * legacy text codes mapped to 1 and 2.
 */
package com.altenor.mobile.mall.data;

import android.text.TextUtils;

import com.altenor.mobile.mall.request.data.StoreInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 店铺信息缓存.
 */
public class StoreMap {
    private final ConcurrentHashMap<Integer, StoreInfo> storeMap = new ConcurrentHashMap<>();
    private static StoreMap instance = null;
    /**
     * Each legacy text code is paired with the numeric string that replaces it.
     */
    private final static String SFG = "1";
    private final static String SFG_OLD = "SFG";
    private final static String JD = "2";
    private final static String JD_OLD = "JD";

    private StoreMap() {
    }

    public static StoreMap getInstance() {
        if (instance == null) {
            synchronized (StoreMap.class) {
                if (instance == null) {
                    instance = new StoreMap();
                }
            }
        }
        return instance;
    }

    /**
     * Legacy codes become their numeric strings; any other value, including null, is returned
     * unchanged.
     */
    public static String compatId(String oldId) {
        if (SFG_OLD.equals(oldId)) {
            oldId = SFG;
        }
        else if (JD_OLD.equals(oldId)) {
            oldId = JD;
        }
        return oldId;
    }

    /**
     * Values other than the legacy codes go through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException. Example: "5" gives 5, and the second legacy code gives 2.
     */
    private int convertId(String id) {
        int convert = -1;
        if (SFG_OLD.equals(id)) {
            convert = 1;
        }
        else if (JD_OLD.equals(id)) {
            convert = 2;
        }
        else
            convert = Integer.parseInt(id);
        return convert;
    }

    /**
     * 获取StoreInfo.
     *
     * @param id 编号
     *
     * @return StoreInfo
     */
    public StoreInfo getStoreInfo(String id) {
        // A null or empty id returns null without any parsing.
        return !TextUtils.isEmpty(id) ? storeMap.get(convertId(id)) : null;
    }

    /**
     * 设置StoreInfo.
     *
     * @param storeInfo StoreInfo
     */
    public void setStoreInfo(StoreInfo storeInfo) {
        // putIfAbsent keeps the first StoreInfo for an id; later ones with the same id are
        // ignored.
        storeMap.putIfAbsent(storeInfo.getId(), storeInfo);
    }

    /**
     * 设置多个StoreInfo.
     *
     * @param storeInfos StoreInfo
     */
    public void setStoreInfo(List<StoreInfo> storeInfos) {
        for (StoreInfo storeInfo : storeInfos) {
            storeMap.putIfAbsent(storeInfo.getId(), storeInfo);
        }
    }

}

/*
 * Caches catalogue categories from a flat list, grouped first by level (0, 1 or 2, stored under
 * the same key) and then by parent id. categoryToMap replaces a cached level only when the input
 * has entries at that level, and getLevel and getCategoryList read the result. Categories at any
 * other level are dropped.
 */
package com.altenor.mobile.mall.data;

import com.altenor.mobile.mall.request.data.Catelogy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 分类缓存.
 */
public class CategoryMap {
    private static CategoryMap instance = null;

    /**
     * 缓存列表 KEY:level
     */
    private final LinkedHashMap<Integer, LinkedHashMap<Integer, List<Catelogy>>> categoryMap = new LinkedHashMap<Integer, LinkedHashMap<Integer, List<Catelogy>>>();

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static CategoryMap getInstance() {
        if (instance == null) {
            synchronized (CategoryMap.class) {
                if (instance == null) {
                    instance = new CategoryMap();
                }
            }
        }
        return instance;
    }

    /**
     * 对后台返回的数据分层处理放置缓存 按level分层.
     *
     * @param catelogys 传来的值.
     */
    public void categoryToMap(List<Catelogy> catelogys) {
        // A null list leaves the cache unchanged.
        if (catelogys == null) {
            return;
        }
        LinkedHashMap<Integer, List<Catelogy>> firstCatelogy = new LinkedHashMap<Integer, List<Catelogy>>();
        LinkedHashMap<Integer, List<Catelogy>> secondCatelogy = new LinkedHashMap<Integer, List<Catelogy>>();
        LinkedHashMap<Integer, List<Catelogy>> thirdCatelogy = new LinkedHashMap<Integer, List<Catelogy>>();
        for (int i = 0; i < catelogys.size(); i++) {
            Catelogy catelogy = catelogys.get(i);
            if (catelogy.getLevel() == 0) {
                // A list is created for the first child seen under a parent id; later children
                // with that fid are appended in input order.
                List<Catelogy> value = firstCatelogy.get(catelogy.getFid()) == null ? new ArrayList<Catelogy>() : firstCatelogy.get(catelogy.getFid());
                value.add(catelogy);
                firstCatelogy.put(catelogy.getFid(), value);
            }
            else if (catelogy.getLevel() == 1) {
                List<Catelogy> value = secondCatelogy.get(catelogy.getFid()) == null ? new ArrayList<Catelogy>() : secondCatelogy.get(catelogy.getFid());
                value.add(catelogy);
                secondCatelogy.put(catelogy.getFid(), value);
            }
            else if (catelogy.getLevel() == 2) {
                List<Catelogy> value = thirdCatelogy.get(catelogy.getFid()) == null ? new ArrayList<Catelogy>() : thirdCatelogy.get(catelogy.getFid());
                value.add(catelogy);
                thirdCatelogy.put(catelogy.getFid(), value);
            }
        }
        // Levels with no input entries keep their previously cached map.
        if (firstCatelogy.size() != 0) {
            categoryMap.put(0, firstCatelogy);
        }
        if (secondCatelogy.size() != 0) {
            categoryMap.put(1, secondCatelogy);
        }
        if (thirdCatelogy.size() != 0) {
            categoryMap.put(2, thirdCatelogy);
        }
    }

    /**
     * 获取第N级数据.
     *
     * @param level 第N层
     *
     * @return 第N级数据 <Integer,List<Catelogy>>
     */
    public LinkedHashMap<Integer, List<Catelogy>> getLevel(int level) {
        // Returns the cached map itself, or null when that level was never loaded.
        return categoryMap.get(level);
    }

    /**
     * 获取列表数据.
     *
     * @param level 层级
     * @param fid   父编号
     *
     * @return 列表数据
     */
    public List<Catelogy> getCategoryList(int level, int fid) {
        // Null when the level is not cached or has no children for this fid.
        LinkedHashMap<Integer, List<Catelogy>> map = categoryMap.get(level);
        List<Catelogy> catelogyList = null;
        if (map != null) {
            catelogyList = map.get(fid);
        }
        return catelogyList;
    }

}

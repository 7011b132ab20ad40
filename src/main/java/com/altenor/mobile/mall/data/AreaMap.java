/*
 * Caches a region hierarchy built from a flat AreaInfo list in two forms: per-level maps of
 * AreaInfo lists keyed by parent id, and name-based maps (province names, province to city names,
 * province to city to district names). parse fills both forms, while areaToMap fills only the
 * level maps. Source levels 1, 2 and 3 are stored under keys 0, 1 and 2 of areaInfoMap.
 * getProvinceId, getCityId and getDistrictId turn chosen names back into ids by scanning these
 * structures, so they only find ids after a load has run.
 */
package com.altenor.mobile.mall.data;

import android.util.Log;

import com.altenor.mobile.mall.common.AppDebug;
import com.altenor.mobile.mall.request.data.AreaInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 县，省，市缓存
 */
public class AreaMap {
    private static final String TAG = "AreaMap";
    private static AreaMap instance = null;

    /**
     * Names of level-1 entries in input order; replaced on each parse and null until parse has
     * run.
     */
    private List<String> provinceData;
    /** 省份编号 -- 省份名称 */
    private Map<Integer, String> provinceInfoMap = new LinkedHashMap<>();
    /** 省份名称 -- 城市名称列表 */
    private Map<String, List<String>> citisDatasMap = new LinkedHashMap<>();
    /** 省份名称 -- 城市名称 -- 该城市下面的区县列表 */
    private Map<String, Map<String, List<String>>> areaDatasMap = new LinkedHashMap<>();

    /** 缓存列表 KEY: level */
    private final LinkedHashMap<Integer, LinkedHashMap<Integer, List<AreaInfo>>> areaInfoMap = new LinkedHashMap<Integer, LinkedHashMap<Integer, List<AreaInfo>>>();

    private AreaMap() {
    }

    /**
     * Double-checked lazy creation under the class lock, so callers share one instance and its
     * maps.
     */
    public static AreaMap getInstance() {
        if (instance == null) {
            synchronized (AreaMap.class) {
                if (instance == null) {
                    instance = new AreaMap();
                }
            }
        }
        return instance;
    }

    /**
     * 对后台返回的数据分层处理放置缓存 按level分层
     *
     * @param areaInfos 传来的值.
     */
    public void areaToMap(List<AreaInfo> areaInfos) {
        // Fresh maps on each call, so a level present in the input replaces that whole cached
        // level rather than merging into it.
        LinkedHashMap<Integer, List<AreaInfo>> provinceList = new LinkedHashMap<>();
        LinkedHashMap<Integer, List<AreaInfo>> cityList = new LinkedHashMap<>();
        LinkedHashMap<Integer, List<AreaInfo>> areaList = new LinkedHashMap<>();
        // Entries at any level other than 1, 2 or 3 are skipped. Entries sharing a fid are
        // appended in input order; for example, two cities with fid 11 end up as a two-element
        // list under cityList key 11.
        for (int i = 0; i < areaInfos.size(); i++) {
            AreaInfo areaInfo = areaInfos.get(i);
            if (areaInfo.getLevel() == 1) {
                List<AreaInfo> value = provinceList.get(areaInfo.getFid());
                if (value == null) {
                    value = new ArrayList<>();
                }
                value.add(areaInfo);
                // Re-putting an existing list is harmless; the put matters when the list was just
                // created.
                provinceList.put(areaInfo.getFid(), value);
                AppDebug.d(TAG, "province size" + provinceList.size());
            } else if (areaInfo.getLevel() == 2) {
                List<AreaInfo> value = cityList.get(areaInfo.getFid());
                if (value == null) {
                    value = new ArrayList<>();
                }
                value.add(areaInfo);
                cityList.put(areaInfo.getFid(), value);
                AppDebug.d(TAG, "city size" + cityList.size());
            } else if (areaInfo.getLevel() == 3) {
                List<AreaInfo> value = areaList.get(areaInfo.getFid());
                if (value == null) {
                    value = new ArrayList<>();
                }
                value.add(areaInfo);
                areaList.put(areaInfo.getFid(), value);
                AppDebug.d(TAG, "area size" + areaList.size());
            }

        }
        // A level with no input entries keeps its earlier cached map; for example, input holding
        // only level-3 entries replaces key 2 and leaves keys 0 and 1 as they were.
        if (provinceList.size() != 0) {
            areaInfoMap.put(0, provinceList);
        }
        if (cityList.size() != 0) {
            areaInfoMap.put(1, cityList);
        }
        if (areaList.size() != 0) {
            areaInfoMap.put(2, areaList);
        }
    }

    /**
     * Builds both the level maps and the name maps in one pass. Each city must come after its
     * province and each district after its city in the list, because the parent is looked up in
     * maps filled earlier in the same loop.
     */
    public void parse(List<AreaInfo> list) {
        // City id to city AreaInfo, used to get a district's city name and, through the city's
        // fid, its province.
        Map<Integer, AreaInfo> citisInfoMap = new LinkedHashMap<>();
        long bettime = System.currentTimeMillis();
        Log.i(TAG, "start parse list.size() = " + (list != null ? list.size() : null));
        // Only provinceData is reset here; provinceInfoMap, citisDatasMap and areaDatasMap keep
        // entries from earlier calls, and a province name seen again has its city and district
        // maps reset to empty.
        provinceData = new ArrayList<>();
        LinkedHashMap<Integer, List<AreaInfo>> provinceList = new LinkedHashMap<>();
        LinkedHashMap<Integer, List<AreaInfo>> cityList = new LinkedHashMap<>();
        LinkedHashMap<Integer, List<AreaInfo>> areaList = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            AreaInfo areaInfoTemp = list.get(i);
            // Entries with id -1 are ignored; -1 is also the not-found result of the id lookups
            // below.
            if (areaInfoTemp.getId() != -1) {
                if (areaInfoTemp.getLevel() == 1) {
                    List<AreaInfo> value = provinceList.get(areaInfoTemp.getFid());
                    if (value == null) {
                        value = new ArrayList<>();
                    }
                    value.add(areaInfoTemp);
                    provinceList.put(areaInfoTemp.getFid(), value);
                    provinceData.add(areaInfoTemp.getName());

                    // Province id to name, so a city can find its province name from its fid.
                    provinceInfoMap.put(areaInfoTemp.getId(), areaInfoTemp.getName());
                    //给市的集合赋空值
                    citisDatasMap.put(areaInfoTemp.getName(), new ArrayList<String>());
                    //给区县的集合赋空值
                    Map<String, List<String>> citisAreasDatasMap = new LinkedHashMap<>();
                    areaDatasMap.put(areaInfoTemp.getName(), citisAreasDatasMap);

                } else if (areaInfoTemp.getLevel() == 2) {
                    List<AreaInfo> value = cityList.get(areaInfoTemp.getFid());
                    if (value == null) {
                        value = new ArrayList<>();
                    }
                    value.add(areaInfoTemp);
                    cityList.put(areaInfoTemp.getFid(), value);

                    // A city's fid is its province's id.
                    String provName = provinceInfoMap.get(areaInfoTemp.getFid());

                    citisDatasMap.get(provName).add(areaInfoTemp.getName());
                    citisInfoMap.put(areaInfoTemp.getId(), areaInfoTemp);
                    // An empty district list is registered for this city now so that its districts
                    // can later be appended by city name.
                    areaDatasMap.get(provName).put(areaInfoTemp.getName(), new ArrayList<String>());

                } else if (areaInfoTemp.getLevel() == 3) {
                    List<AreaInfo> value = areaList.get(areaInfoTemp.getFid());
                    if (value == null) {
                        value = new ArrayList<>();
                    }
                    value.add(areaInfoTemp);
                    areaList.put(areaInfoTemp.getFid(), value);

                    // A district's fid is its city's id, and that city's fid gives the province.
                    // Example: district fid 1101 finds the city with id 1101; that city's fid 11
                    // gives provinceInfoMap.get(11) as the province name.
                    AreaInfo cityInfo = citisInfoMap.get(areaInfoTemp.getFid());
                    String provName = provinceInfoMap.get(cityInfo.getFid());
                    areaDatasMap.get(provName).get(cityInfo.getName()).add(areaInfoTemp.getName());
                }
            }
        }
        if (provinceList.size() != 0) {
            areaInfoMap.put(0, provinceList);
        }
        if (cityList.size() != 0) {
            areaInfoMap.put(1, cityList);
        }
        if (areaList.size() != 0) {
            areaInfoMap.put(2, areaList);
        }
        Log.i(TAG, "finish parse /ncostTime = " + (System.currentTimeMillis() - bettime));
    }

    /**
     * 获取第N级数据.
     *
     * @return 第N级数据 <Integer,List<AreaInfo>>
     */
    public LinkedHashMap<Integer, List<AreaInfo>> getLevel(int level) {
        // Keys are 0, 1 and 2; returns the cached map itself, or null when that level was never
        // loaded.
        return areaInfoMap.get(level);
    }

    /**
     * 获取列表数据.
     *
     * @param fid 父编号
     * @return 列表数据
     */
    public List<AreaInfo> getAreaList(int level, int fid) {
        // Null when the level is not cached or has no children for this fid.
        LinkedHashMap<Integer, List<AreaInfo>> map = areaInfoMap.get(level);
        List<AreaInfo> areaList = null;
        if (map != null) {
            areaList = map.get(fid);
        }
        return areaList;
    }

    public List<String> getProvincesData() {
        return provinceData;
    }

    /**
     * Linear scan in insertion order; the first province with an equal name wins, and -1 comes
     * back when none matches, including for a null name.
     */
    public int getProvinceId(String provName) {
        int provId = -1;
        Iterator<Map.Entry<Integer, String>> iterator = provinceInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            String value = entry.getValue();
            if (value.equals(provName)) {
                provId = entry.getKey();
                break;
            }
        }
        return provId;
    }

    public Map<String, List<String>> getCitisDatasMap() {
        // Returns the live map, so changes by the caller affect the cache.
        return citisDatasMap;
    }

    /**
     * Key 1 holds source level-2 entries (cities) grouped by province id. Returns -1 when provId
     * is -1, the province has no cities or no name matches.
     */
    public int getCityId(int provId, String cityName) {
        int cityId = -1;
        if (provId != -1 && getLevel(1) != null && getLevel(1).get(provId) != null) {
            List<AreaInfo> areaInfos = getLevel(1).get(provId);
            // Exact, case-sensitive match; the first city with that name under the province wins.
            for (AreaInfo ai : areaInfos) {
                if (ai.getName().equals(cityName)) {
                    cityId = ai.getId();
                    break;
                }
            }
        }
        return cityId;
    }

    public Map<String, Map<String, List<String>>> getAreaDatasMap() {
        // Returns the live map.
        return areaDatasMap;
    }

    /**
     * Key 2 holds source level-3 entries (districts) grouped by city id. Returns -1 when cityId is
     * -1, the city has no districts or no name matches.
     */
    public int getDistrictId(int cityId, String districtName) {
        int districtId = -1;
        if (cityId != -1 && getLevel(2) != null && getLevel(2).get(cityId) != null) {
            List<AreaInfo> areaInfos = getLevel(2).get(cityId);
            // Exact, case-sensitive match; the first district with that name under the city wins.
            for (AreaInfo ai : areaInfos) {
                if (ai.getName().equals(districtName)) {
                    districtId = ai.getId();
                    break;
                }
            }
        }
        return districtId;
    }
}

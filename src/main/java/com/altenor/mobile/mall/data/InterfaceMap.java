/*
 * Holds interface configs keyed by interNumber in a concurrent map shared through a single
 * instance; setInterfaceMap adds entries and get reads them.
 */
package com.altenor.mobile.mall.data;

import com.altenor.mobile.mall.request.data.InterfaceConfig;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局的接口参数缓存.
 */
public class InterfaceMap {
    private final ConcurrentHashMap<Integer, InterfaceConfig> interfaceMap = new ConcurrentHashMap<>();
    private static InterfaceMap instance = null;

    private InterfaceMap() {
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static InterfaceMap getInstance() {
        if (instance == null) {
            synchronized (InterfaceMap.class) {
                if (instance == null) {
                    instance = new InterfaceMap();
                }
            }
        }
        return instance;
    }

    /**
     * 设置InterfaceMap.
     *
     * @param paramsLabaInterfaceConfigs 值.
     */
    public void setInterfaceMap(List<InterfaceConfig> paramsLabaInterfaceConfigs) {
        // putIfAbsent keeps the first config for each interNumber, so later lists never replace
        // it; two configs with number 3 leave the first one cached.
        for (InterfaceConfig paramsLabaInterfaceConfig : paramsLabaInterfaceConfigs) {
            interfaceMap.putIfAbsent(paramsLabaInterfaceConfig.getInterNumber(), paramsLabaInterfaceConfig);
        }
    }

    /**
     * 获取参数.
     *
     * @param type 类型
     *
     * @return 参数
     */
    public InterfaceConfig get(int type) {
        // Null when no config has this number.
        return interfaceMap.get(type);
    }

}

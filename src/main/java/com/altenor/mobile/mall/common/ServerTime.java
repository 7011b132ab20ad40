/*
 * Keeps a singleton offset of server time minus local time. A server time of 1,000,500 ms read at
 * local time 1,000,000 ms stores 500.
 */
package com.altenor.mobile.mall.common;

/**
 * 服务器时间: 记录服务器时间与本机时间之差.
 */
public class ServerTime {
    private static final ServerTime instance = new ServerTime();

    /** 服务器时间减本机时间, 毫秒. */
    private long offset;

    private ServerTime() {
    }

    public static ServerTime getInstance() {
        return instance;
    }

    /**
     * @param serverTime 服务器时间, 毫秒
     */
    public void syncTime(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }
}

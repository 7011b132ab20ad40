/*
 * Integer result codes for request responses: 0 to 4 report outcomes such as success or failed
 * authentication, while 204, 404 and 500 reuse HTTP status numbers.
 */
package com.altenor.mobile.mall.request.common;

/**
 * 请求返回值状态码信息
 */
public final class StatusCode {
    /**
     * 请求成功
     */
    public final static int STATUS_SUCCESS = 0;

    /**
     * 鉴权失败
     */
    public final static int STATUS_AUTHENTICATE_FAIL = 1;

    /**
     * 无参数
     */
    public final static int STATUS_PARAM_ERROR = 2;

    /**
     * 未查到值
     */
    public final static int STATUS_NOT_FIND_VALUE = 3;

    /**
     * 对应的用户为新用户
     */
    public final static int STATUS_NEW_USER = 4;

    /**
     * 无内容
     */
    public final static int STATUS_NO_DATA = 204;

    /**
     * 服务器内部错误
     */
    public final static int STATUS_SYS_ERROR = 500;

    /**
     * 页面找不到，可能请求拼写错误
     */
    public final static int STATUS_SYS_NOT_FIND = 404;

    /**
     * Out-of-stock code, numbered with the HTTP-style values rather than within the 0 to 4 range.
     */
    public final static int STATUS_NO_STOCK=304;

}

/*
 * Integer codes choosing whether an address request edits, adds or erases.
 */
package com.altenor.mobile.mall.request.common;

/**
 * 地址操作类型
 */
public class AddressAction {
    public static final int EDIT_ACTION = 0;
    public static final int ADD_ACTION = 1;
    public static final int ERASE_ACTION = 2;
}

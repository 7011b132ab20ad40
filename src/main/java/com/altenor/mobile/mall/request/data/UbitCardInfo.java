/*
 * Serializable type that declares no fields beyond its serialVersionUID.
 */
package com.altenor.mobile.mall.request.data;

import java.io.Serializable;

/**
 * U币卡
 */
public class UbitCardInfo implements Serializable {

	private static final long serialVersionUID = -6541290851137904265L;


}

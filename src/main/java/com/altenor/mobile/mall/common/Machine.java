/*
 * Reads device facts once, at init, into a singleton with final fields: model, OS release, the
 * wlan0 MAC address, hardware name, screen size in pixels and a User-Agent string. getInstance
 * returns null until init has run. After that, every getter returns the value fixed at that
 * moment, so later changes such as a rotation of the screen are not reflected.
 */
package com.altenor.mobile.mall.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * 设备信息: 机型、系统版本、MAC 地址、芯片、屏幕尺寸和 User-Agent.
 */
public class Machine {
    private static Machine instance;

    private final String model;
    private final String systemVersion;
    private final String macAddress;
    private final String chip;
    private final int widthPixels;
    private final int heightPixels;
    private final String userAgent;

    private Machine(Context context) {
        model = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;
        // This is the empty string when wlan0 is missing, has no hardware address or throws, and
        // is never null.
        macAddress = readMacAddress();
        chip = Build.HARDWARE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        // Built the way the platform builds its own "http.agent", e.g.
        // "Dalvik/2.1.0 (Linux; U; Android 14; Pixel 8 Build/UQ1A.240205.004)".
        userAgent = "Dalvik/" + System.getProperty("java.vm.version") + " (Linux; U; Android " + systemVersion
                + "; " + model + " Build/" + Build.ID + ")";
    }

    /**
     * 读取设备信息, 须在 BusinessRequest.init 之前调用(Application.onCreate).
     */
    public static void init(Context context) {
        instance = new Machine(context);
    }

    public static Machine getInstance() {
        return instance;
    }

    /**
     * wlan0 的 MAC 地址, 读不到时为 "".
     */
    private static String readMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // getByName returns null when no interface has that name, so a missing interface and a
            // missing address both lead to "".
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // A colon goes before every byte except the first.
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // %02X prints a negative byte in its unsigned form, so (byte) -1 becomes "FF". Six
                // bytes give a 17-character string such as "AA:BB:CC:DD:EE:FF".
                mac.append(String.format("%02X", b));
            }
            return mac.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    public String getModel() {
        return model;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getChip() {
        return chip;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public String getUserAgent() {
        return userAgent;
    }
}

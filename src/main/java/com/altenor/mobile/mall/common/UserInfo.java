/*
 * Holds the current user's state in a singleton: login flag, user id, token, phone, ubit rate,
 * welcome image URL and region ids. Each token or welcome URL change is written with apply(), and
 * init reads both back when it builds the instance. Every other field lives in memory only. Login
 * screens call setMemberInfo and then setLogin(true). setLogin(false) clears the id, the phone and
 * the saved token.
 */
package com.altenor.mobile.mall.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.altenor.mobile.mall.request.data.entity.HomeInfoEntity;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;

/**
 * 当前用户信息.
 * <p>
 * 登录令牌和启动页图片地址保存在 SharedPreferences 中, 下次启动时用令牌自动登录;
 * 其余信息每次启动由自动登录和首页信息重新取得.
 */
public class UserInfo {
    private static final String PREFS_NAME = "user_info";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_WELCOME_URL = "welcomeUrl";

    private static UserInfo instance;

    private final SharedPreferences preferences;
    private boolean login;
    private String uid;
    private String token;
    private String phone;
    private float ubitRate;
    private String welcomeUrl;
    /** 省市编号, 首页信息到达前为 -1. */
    private int provinceId = -1;
    private int cityId = -1;
    /**
     * These default to 0, unlike provinceId and cityId, which start at -1.
     */
    private int jdProvinceId;
    private int jdCityId;

    private UserInfo(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This is null when no token is stored, as on first start or after saveToken(null) removed
        // the key.
        token = preferences.getString(KEY_TOKEN, null);
        welcomeUrl = preferences.getString(KEY_WELCOME_URL, "");
    }

    /**
     * 读取保存的用户信息, 须在第一个请求之前调用(Application.onCreate).
     */
    public static void init(Context context) {
        // The application context keeps this long-lived singleton from holding on to an activity.
        instance = new UserInfo(context.getApplicationContext());
    }

    public static UserInfo getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * 退出或自动登录失败时清除用户编号和令牌, 下次启动不再用旧令牌登录.
     */
    public void setLogin(boolean login) {
        this.login = login;
        if (!login) {
            uid = null;
            phone = null;
            // putString with a null value removes the key, so the next start reads the default
            // null.
            saveToken(null);
        }
    }

    /**
     * 登录、注册或重置密码成功后保存会员信息.
     */
    public void setMemberInfo(MemberInfoEntity memberInfo) {
        // Unlike setInfo, this overwrites uid and the token even when the reply leaves them empty.
        uid = memberInfo.getUid();
        phone = memberInfo.getBindPhone();
        ubitRate = memberInfo.getUbitRate();
        saveToken(memberInfo.getToken());
    }

    /**
     * 会员信息刷新; 回复里没有的用户编号和令牌保持不变.
     */
    public void setInfo(MemberInfoEntity memberInfo) {
        if (!TextUtils.isEmpty(memberInfo.getUid())) {
            uid = memberInfo.getUid();
        }
        if (!TextUtils.isEmpty(memberInfo.getToken())) {
            saveToken(memberInfo.getToken());
        }
        // Phone and rate are taken as they come, even when empty. For example, a reply with uid ""
        // and token "" changes only phone and ubitRate.
        phone = memberInfo.getBindPhone();
        ubitRate = memberInfo.getUbitRate();
    }

    /**
     * 首页信息中的当前省市.
     */
    public void setHomeInfo(HomeInfoEntity homeInfo) {
        provinceId = homeInfo.getCurrentProvinceId();
        cityId = homeInfo.getCurrentCityId();
        jdProvinceId = homeInfo.getJdProvinceId();
        jdCityId = homeInfo.getJdCityId();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public float getUbitRate() {
        return ubitRate;
    }

    public void setUbitRate(float ubitRate) {
        this.ubitRate = ubitRate;
    }

    /**
     * @return 上次保存的启动页图片地址, 没有时为 ""
     */
    public String getWelcomeUrl() {
        return welcomeUrl;
    }

    public void setWelcomeUrl(String welcomeUrl) {
        this.welcomeUrl = welcomeUrl;
        // apply() writes in the background, but the field is already updated, so a read right
        // after sees the new value.
        preferences.edit().putString(KEY_WELCOME_URL, welcomeUrl).apply();
    }

    public int getProvinceId() {
        return provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public int getJdProvinceId() {
        return jdProvinceId;
    }

    public int getJdCityId() {
        return jdCityId;
    }

    private void saveToken(String token) {
        this.token = token;
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }
}

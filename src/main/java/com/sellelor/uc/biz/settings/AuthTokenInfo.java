/*
 * Holds an OAuth2 token set together with timing state used when deciding whether to refresh or
 * reuse it. The expired flag is only changed through setAlreadyExpired. refreshTime drives
 * isJustRefreshed, a 20-second window, and reuseCount with firstReuseTime drive canReuse, which
 * allows three reuses and then blocks further reuse until two minutes have passed since the first
 * one.
 */
package com.sellelor.uc.biz.settings;

public class AuthTokenInfo {

    private static final String TAG = "AuthTokenInfo";

    /** OAuth2 认证方式 - 密码认证(获取accessToken用) */
    public static final String TOKEN_ACCESS_GRANT_TYPE = "password";
    /** OAuth2 认证方式 - 刷新token(刷新accessToken用) */
    public static final String TOKEN_REFRESH_GRANT_TYPE = "refresh_token";
    /** OAuth2 token类型 */
    public static final String TOKEN_ACCESS_GRANT_TOKEN_TYPE = "token";

    /** accessToken */
    public String accessToken;
    /** tokenType */
    public String tokenType;
    /** refreshToken */
    public String refreshToken;
    /** 过期时间 */
    public int expires;
    /** token过期标志位 true:已经过期 */
    private boolean alreadyExpired = false;
    /** 首次重复使用时间 */
    private long firstReuseTime;
    /**
     * Incremented by increaseReuseCount and reset to 0 only inside canReuse.
     */
    private int reuseCount;
    /** 刷新时间 */
    private long refreshTime = System.currentTimeMillis();
    /** OAuth2 认证范围 */
    public String scope;

    public boolean isTokenExpired() {
        return alreadyExpired;
    }

    public void setAlreadyExpired(boolean alreadyExpired) {
        this.alreadyExpired = alreadyExpired;
    }

    @Override
    public String toString() {
        return "AuthTokenInfo{" + "accessToken='" + accessToken + '\'' + ", tokenType='"
                + tokenType + '\'' + ", refreshToken='" + refreshToken + '\'' + ", expires="
                + expires + ", scope='" + scope + '\'' + '}';
    }

    /**
     * 刷新token时间戳
     */
    public void refreshTimestamp() {
        refreshTime = System.currentTimeMillis();
    }

    /**
     * accessToken是否是刚刷新的 true:是
     */
    public boolean isJustRefreshed() {
        // The absolute difference keeps the check working if the system clock moved backwards
        // since refreshTime was set.
        long delt = Math.abs(System.currentTimeMillis() - refreshTime);
        if (delt <= 20 * 1000) {// 刷新时间距离当前时间在20秒内
            return true;
        }else{
            return false;
        }
    }

    /**
     * token是否可以重复使用
     */
    public boolean canReuse() {
        // Example: three increaseReuseCount calls, the first at time T; canReuse at T+60 s returns
        // false, at T+130 s it resets both fields and returns true.
        if (reuseCount < 3) {// 重复使用次数还没达到3次
            return true;
        }

        long delt = Math.abs(System.currentTimeMillis() - firstReuseTime);
        if (delt < 120 * 1000) {// 重复使用时间距离当前时间在2分钟内
            return false;
        }

        // 上一路用的已经过了尘封期,可以再用了
        firstReuseTime = 0;
        reuseCount = 0;
        return true;
    }

    /**
     * 重复使用token计数+1
     */
    public void increaseReuseCount() {
        reuseCount++;
        // Only the first increment after a reset records the time, so the window is measured from
        // the first reuse.
        if (firstReuseTime <= 0) {// 第一次使用时间
            firstReuseTime = System.currentTimeMillis();
        }
    }

}

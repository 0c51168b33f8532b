/*
 * Lists the server environments with fixed int codes 0 to 3, so they can be stored or passed as
 * numbers.
 */
package com.sellelor.tasksdk.common.config;

public enum ServerEnv {
    ENV_ONLINE(0), ENV_TEST(1), ENV_BETA(2), ENV_DEV(3);
    private int value = 0;

    private ServerEnv(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the built-in valueOf(String); valueOf(2) gives ENV_BETA, and any unlisted code
     * such as 4 returns null.
     */
    public static ServerEnv valueOf(int value) { // 手写的从int到enum的转换函数
        if (value == ENV_ONLINE.getValue()) {
            return ENV_ONLINE;
        } else if (value == ENV_DEV.getValue()) {
            return ENV_DEV;
        } else if (value == ENV_TEST.getValue()) {
            return ENV_TEST;
        } else if (value == ENV_BETA.getValue()) {
            return ENV_BETA;
        } else {
            return null;
        }
    }
}

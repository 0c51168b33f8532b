package com.sellelor.uc.activity;

/**
 * 解析结果过滤：返回 true 的对象才加入结果列表。
 */
public interface Available<T> {
    boolean isAvailable(T t);
}

package com.sellelor.library.im.listener;

/**
 * at 用户容器对象
 */

public interface IAtInputContainer<T>{
    /**
     * 添加@用户
     * @param atUser 需要@ 的对象
     * @param atUserName 用户名称
     */
    void addAtUserList(T atUser, String atUserName);

    /**
     * 是否已经存在需@的用户
     */
    T getExistAtUser(String atUserName);

    /**
     * 获取 需要@ 的用户列表
     */
    long[] getAtUsers();

    /**
     * 获取当前已@的用户名称
     */
    String getCurrentAtUserString();

    /**
     * 清除选择的列表
     */
    void clear();

}

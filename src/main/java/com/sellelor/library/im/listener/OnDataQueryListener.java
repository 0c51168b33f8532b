package com.sellelor.library.im.listener;

/**
 * <p>
 * 数据库查询监听接口
 * 需要用户读取数据库中的消息时使用，也可以通过实现该接口自定义读取数据的逻辑
 * </p>
 * 1.进入会话界面，初始化或者进入指定位置的消息时{@link #onDataQueryInit(long, long)}；<p>
 * 2.下拉刷新加载历史消息时{@link #onDataQueryHistory(long)}；<p>
 * 3.上拉刷新加载新消息时{@link #onDataQueryUpdate(long)}；<p>
 * 4.刷新聊天列表时{@link #onDataQueryRefresh()}。<p>
 */

public interface OnDataQueryListener {

    /**
     * 初始化消息数据
     *
     * @param startLocalId 起始消息本地主键
     * @param targetId     目标消息本地主键
     * @return 数据库中消息的个数
     */
    int onDataQueryInit(long startLocalId, long targetId);

    /**
     * 查询更多消息
     * <p>
     * msgId 以下的消息
     *
     * @param msgId 指定消息本地主键
     * @return 查询出来的消息条数
     */
    int onDataQueryHistory(long msgId);

    /**
     * 查询最新未读消息
     * <p>
     * msgId 开始的未读消息
     *
     * @param msgId 指定消息本地主键
     * @return 查询出来的消息条数
     */
    int onDataQueryUpdate(long msgId);

    /**
     * 刷新查询的消息
     *
     * @return 重新查询出来的消息条数
     */
    int onDataQueryRefresh();

}

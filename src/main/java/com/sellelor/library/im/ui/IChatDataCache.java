package com.sellelor.library.im.ui;

import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.holder.BaseHolder;

import java.util.List;

/**
 * 聊天消息列表的数据缓存接口。
 */
public interface IChatDataCache {
    /**
     * 获取指定位置的消息数据。
     *
     * @param position 指定位置
     * @return Returns the data item.
     */
    BaseData getItem(int position);

    /**
     * 获取最后一条消息数据。
     *
     * @return Returns the last data item.
     */
    BaseData getLastItem();

    /**
     * 获取第一条消息数据。
     *
     * @return Returns the first data item.
     */
    BaseData getFirstItem();

    /**
     * 获取指定消息在全部消息数据中的位置。
     *
     * @param data 消息数据
     * @return Returns the data item position.
     */
    int getPosition(BaseData data);

    /**
     * Matches by equals. ChatBaseAdapter returns false while it holds no data.
     */
    boolean contains(BaseData data);

    /**
     * 获取已有的相关UI控件ViewHolder。
     *
     * @param key msg.localId
     * @return Returns the {@link BaseHolder}.
     */
    BaseHolder getViewHolder(Object key);

    /**
     * ChatBaseAdapter returns its live list, which is null before data is loaded and after
     * clear().
     */
    List<BaseData> getDataSet();

    /**
     * 根据 localId 获取消息数据。
     *
     * @param localKey msg.localId
     * @return Returns the msg data.
     */
    BaseData getItemByLocalId(Object localKey);
}

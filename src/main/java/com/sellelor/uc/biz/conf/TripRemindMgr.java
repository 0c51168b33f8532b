/*
 * Keeps a process-wide, in-memory map from conference eventID to its cached TripRemindInfo.
 * getInstance creates the single instance lazily, using double-checked locking on the volatile
 * field. Every map operation locks the same TAG string, so put, lookup and clear never interleave.
 * Callers check hasRemindInfo before getRemindInfo, because a missing id returns null; pushing the
 * same id again replaces the earlier info.
 */
package com.sellelor.uc.biz.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * 出行提醒管理器，缓存所有需要提醒的会议的位置和出行时间
 */
public class TripRemindMgr {

    public final static String TAG = "TripRemindMgr";

    /** 单例模式 */
    private static volatile TripRemindMgr instance = null;

    /**
     * 缓存的出行时间，key->eventID，value->TripRemindInfo
     */
    private Map<Long, TripRemindInfo> tripInfos = new HashMap<Long, TripRemindInfo>();

    /**
     * 创建一个新的实例 TripRemindMgr.
     */
    private TripRemindMgr() {

    }

    /**
     * 单例类TripRemindMgr.
     */
    public static TripRemindMgr getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new TripRemindMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 清除缓存的出行时间.
     */
    public void clearRemindInfos() {
        synchronized (TAG) {
            tripInfos.clear();
        }
    }

    /**
     * 向缓存中添加一条出行时间信息
     * 
     * @param eventID
     *            需要缓存出行时间的会议eventID
     * @param info
     *            出行时间信息
     */
    public void pushRemindInfo(long eventID, TripRemindInfo info) {
        // HashMap accepts a null info, after which hasRemindInfo reports true while getRemindInfo
        // returns null.
        synchronized (TAG) {
            tripInfos.put(eventID, info);
        }
    }

    /**
     * 判断某个会议的出行时间提醒是否已经被缓存
     * 
     * @param eventID
     *            需要判断出行时间是否存在的会议eventID
     * @return 如果eventID对应的会议的出行时间已经被缓存，返回true；否则返回false
     */
    public boolean hasRemindInfo(long eventID) {
        synchronized (TAG) {
            return tripInfos.containsKey(eventID);
        }
    }

    /**
     * 获取eventID对应会议的出行时间信息，请调用者保证hasRemindInfo(evantID)==true，否则返回值为null
     * 
     * @param eventID
     *            需要缓存出行时间的会议eventID
     * @return 需要缓存出行时间的会议eventID对应的出行时间信息
     * @see #hasRemindInfo(long) hasRemindInfo
     */
    public TripRemindInfo getRemindInfo(long eventID) {
        synchronized (TAG) {
            return tripInfos.get(eventID);
        }
    }

}

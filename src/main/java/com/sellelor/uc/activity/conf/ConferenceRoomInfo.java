/*
 * Holds one conference room's data, with its device and manager lists, and keeps a static cache of
 * the full room list that expires five minutes after it was last set. setAllDevice, clearAllDevice
 * and getAllDevice share one lock, and a read returns null once the cache is empty or stale, so
 * callers must be ready to reload. Static helpers decide whether a room or device is unusable, and
 * the room counters build on the room check. Rooms are equal by roomId alone and sort by a rank
 * built from busy status and roomFlag. Two helpers turn a comma-separated device id string into a
 * list of ids or a semicolon-joined request string.
 */
package com.sellelor.uc.activity.conf;

import android.support.annotation.NonNull;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.builder.EqualsBuilder;

public class ConferenceRoomInfo implements Serializable, Comparable<ConferenceRoomInfo>
{
    /**
     * roomFlag value for an ordinary room; sortRank treats any flag other than ROOM_SHOW_ALL_FLAG
     * the same way.
     */
    public static final int ROOM_NORMAL_FLAG = 0;

    public static final int ROOM_SHOW_ALL_FLAG = 1;

    // 会议室繁忙
    public static final int DEVICE_BF_STATUS_BUSY = 1;

    // 会议室空闲
    public static final int DEVICE_BF_STATUS_FREE = 0;

    // 设备已删除
    public static final int DEVICE_STATUS_DELETED = 0;

    // 设备正常使用
    public static final int DEVICE_STATUS_COMMON = 1;

    // 设备禁用
    public static final int DEVICE_STATUS_DISABLE = 2;

    private static final String TAG = "ConferenceRoomInfo";

    /**
     * 会议室ID
     */
    public long roomId;

    /**
     * 会议室
     */
    public String roomName;

    /**
     * 会议室所在城市
     */
    public String roomCity;

    /**
     * 会议室地址
     */
    public String roomLocation;

    /**
     * 会议室所在楼层
     */
    public int roomFloor = 0;

    /**
     * 会议室容量
     */
    public int roomCapacity;

    /**
     * 会议室描述信息
     */
    public String roomDes;

    /**
     * 审批结果
     */
    public int approvalStatus = 0;

    /**
     * 是否忙碌
     */
    public int roomBFStatus;

    /**
     * 联系人
     */
    public String applyName;

    /**
     * 联系人ID
     */
    public int applyUserId;

    /**
     * 图片缩略图
     */
    public String roomBriefUrl;

    /**
     * 会议室状态
     */
    public int roomStatus;

    /**
     * 会议室标志
     */
    public int roomFlag = 0;

    /**
     * 会议室的设备信息
     */
    public List<DeviceInfoBean> mDeviceInfoList = new ArrayList<>();

    /**
     * 会议室管理员信息
     */
    public List<ManagerInfoBean> mManagerInfoList = new ArrayList<>();

    // 缓存的全部会议室数据
    private static List<ConferenceRoomInfo> allDeviceInfos = new ArrayList<>();

    /**
     * Milliseconds when setAllDevice last ran; getAllDevice measures the cache's age from it.
     */
    private static long lastAllDeviceTimeStamp = 0;

    /**
     * One lock guards both the cached list and its timestamp in all three cache methods.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Stores the caller's list reference itself, not a copy, and restarts the five-minute window,
     * so a later clearAllDevice empties that same list object.
     */
    public static void setAllDevice(List<ConferenceRoomInfo> mAllDeviceInfos)
    {
        lock.lock();
        lastAllDeviceTimeStamp = System.currentTimeMillis();
        allDeviceInfos = mAllDeviceInfos;
        lock.unlock();
    }

    /**
     * The timestamp is left alone; getAllDevice still returns null afterwards because its empty
     * check runs before the age check.
     */
    public static void clearAllDevice()
    {
        lock.lock();
        allDeviceInfos.clear();
        lock.unlock();
    }

    /**
     * Returns the cached list only when it is non-empty and younger than 300000 ms. For example,
     * data set at time T is returned at T+299999 and gives null at T+300000.
     */
    public static List<ConferenceRoomInfo> getAllDevice()
    {
        lock.lock();

        long currentTimeStamp = System.currentTimeMillis();

        // Covers setAllDevice(null) as well as an emptied list; the lock is released on every
        // return path.
        if (allDeviceInfos == null || allDeviceInfos.size() <= 0)
        {
            lock.unlock();
            return null;
        }

        if ((currentTimeStamp - lastAllDeviceTimeStamp) < 5 * 60 * 1000) // 5分钟数据过期
        {
            List<ConferenceRoomInfo> tempList = allDeviceInfos;
            lock.unlock();
            return tempList;
        }
        lock.unlock();
        return null;
    }

    /**
     * 判断会议室是否不可用
     * @param deviceInfo
     * @return
     */
    public static boolean isRoomInValid(ConferenceRoomInfo deviceInfo)
    {
        // Returns true when the room is null, approvalStatus is 1, or roomStatus is deleted (0) or
        // disabled (2). For example, approvalStatus 0 with roomStatus 1 gives false, so the room
        // counts as usable.
        if (deviceInfo == null)
        {
            return true;
        }

        LogUtil.d(TAG, "isRoomInvalid approvalStatus: " + deviceInfo.approvalStatus + ", status: " + deviceInfo.roomStatus);

        return !(deviceInfo.approvalStatus != 1 && deviceInfo.roomStatus != DEVICE_STATUS_DISABLE && deviceInfo.roomStatus != DEVICE_STATUS_DELETED);
    }

    /**
     * 判断设备是否不可用
     * @param deviceInfo
     * @return
     */
    public static boolean isDeviceUnavailable(DeviceInfoBean deviceInfo)
    {
        // Same rule applied to equipStatus alone: null, 0 or 2 means unusable, and any other value
        // means usable.
        if (deviceInfo == null)
        {
            return true;
        }

        return !(deviceInfo.equipStatus != DEVICE_STATUS_DISABLE && deviceInfo.equipStatus != DEVICE_STATUS_DELETED);
    }

    // 计算空闲的会议室的数量
    public static int getFreeRoomCount(List<ConferenceRoomInfo> deviceInfos)
    {
        // deviceInfos itself must not be null; null elements are skipped because
        // isRoomInValid(null) is true. A usable room whose roomBFStatus is neither 0 nor 1 is
        // counted by neither counter.
        int result = 0;
        for (int i = 0; i < deviceInfos.size(); i++)
        {
            ConferenceRoomInfo device = deviceInfos.get(i);
            if (!isRoomInValid(device) && device.roomBFStatus == DEVICE_BF_STATUS_FREE)
            {
                result++;
            }
        }
        return result;
    }

    public static int getBusyRoomCount(List<ConferenceRoomInfo> deviceInfos)
    {
        int result = 0;
        for (int i = 0; i < deviceInfos.size(); i++)
        {
            ConferenceRoomInfo device = deviceInfos.get(i);
            if (!isRoomInValid(device) && device.roomBFStatus == DEVICE_BF_STATUS_BUSY)
            {
                result++;
            }
        }
        return result;
    }

    /**
     * Declared as an inner, non-static class, so each instance needs an enclosing
     * ConferenceRoomInfo to be created.
     */
    public class DeviceInfoBean implements Serializable, Comparable<DeviceInfoBean>
    {

        /**
         * 设备ID
         */
        public long equipId;

        /**
         * 设备图片链接
         */
        public String equipBriefUrl;

        /**
         * 设备名称
         */
        public String equipName;

        /**
         * 设备类型ID
         */
        public int equipTypeId;

        /**
         * 设备类型名称
         */
        public String equipTypeName;

        /**
         * 设备所在位置
         */
        public String equipLabel;

        /**
         * 设备备注信息
         */
        public String equipNote;

        /**
         * 设备状态
         * 0：已删除
         * 1：正常使用
         * 2：禁用
         */
        public int equipStatus;

        /**
         * 当前设备是否被选中
         */
        public boolean isSelected;

        /**
         * Only equipTypeId takes part, so devices of the same type sort as equal whatever their
         * ids or names.
         */
        @Override
        public int compareTo(@NonNull DeviceInfoBean another)
        {

            // Orders by equipTypeId ascending; equal type ids return 0.
            if (equipTypeId < another.equipTypeId)
            {
                return -1;
            }
            else if (equipTypeId == another.equipTypeId)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }

    public class ManagerInfoBean implements Serializable
    {
        /**
         * 管理员ID
         */
        public int mangerId;

        /**
         * 管理员名称
         */
        public String managerName;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        ConferenceRoomInfo other = (ConferenceRoomInfo) obj;
        // Equality looks only at roomId, which matches hashCode, so rooms with the same id
        // collapse in sets and maps even when other fields differ.
        return new EqualsBuilder().append(roomId, other.roomId).isEquals();
    }

    @Override
    public int hashCode()
    {
        return Long.valueOf(roomId).hashCode();
    }

    // 获取会议室的设备id列表
    public static List<Long> getDeviceIdList(String deviceStr)
    {
        // Null or empty input gives an empty list rather than null. Entries that parse to a
        // negative value, including the -1 fallback passed to the parser, are dropped: "12,-3,7"
        // gives [12, 7].
        if (StringUtil.isEmpty(deviceStr))
        {
            return new ArrayList<>();
        }
        List<Long> deviceIdList = new ArrayList<>();
        String[] deviceIdArray = deviceStr.split(",");
        if (deviceIdArray != null && deviceIdArray.length > 0)
        {
            for (int i = 0; i < deviceIdArray.length; i++)
            {
                Long deviceId = StringUtil.parseStringToLong(deviceIdArray[i], (long) -1);
                if (deviceId >= 0)
                {
                    deviceIdList.add(deviceId);
                }
            }
            return deviceIdList;
        }
        else
        {
            return deviceIdList;
        }
    }

    // 将原来的设备字符串用";"连接
    public static String getDeviceRequestString(String deviceStr)
    {
        if (StringUtil.isEmpty(deviceStr))
        {
            return "";
        }
        else
        {
            // For example, "1,2,3" becomes "1;2;3"; a string with no commas is returned unchanged.
            return deviceStr.replaceAll(",", ";");
        }
    }

    /**
     * Free before busy, free before show-all rooms, and show-all before busy; rooms of the same
     * rank compare as 0.
     */
    @Override
    public int compareTo(@NonNull ConferenceRoomInfo another)
    {
        // 空闲房间排在前面
        return Integer.compare(sortRank(this), sortRank(another));
    }

    /**
     * Rank 0 is a free ordinary room, 1 a free show-all room, 2 a show-all room that is not free
     * and 3 any other room. Any roomBFStatus other than FREE counts as busy here.
     */
    private static int sortRank(ConferenceRoomInfo room)
    {
        boolean showAll = room.roomFlag == ROOM_SHOW_ALL_FLAG;
        if (room.roomBFStatus == DEVICE_BF_STATUS_FREE)
        {
            return showAll ? 1 : 0;
        }
        return showAll ? 2 : 3;
    }
}

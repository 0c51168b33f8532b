/*
 * Wraps an SDK video session: each public method forwards its arguments to m_videoSession and
 * returns the SDK result, and the constructor registers this object as the session's sink so SDK
 * events arrive at the on* overrides. Instance add, remove and property-change callbacks pass user
 * ids on to the TangSDKInstance singleton. They also keep m_videoFacingBack, which maps a video
 * group id to whether a mobile user's camera is rear-facing. startShare and stopShare are paired
 * through m_videoShare, so a share started here is not started again until it is stopped.
 */
package com.tang.gnettangsdkui.tangsdkwapper;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.CameraInfoArray;
import com.tang.gnettangsdk.IGNetTangVideoInstance;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangVideoSessionSink;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.ClientType;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频会话层,用于管理控制所有的视频相关的接口和回调
 */
public class VideoSession extends IGNetTangVideoSessionSink {

    private static final String TAG = "VideoSession";
    /**
     * User ids whose desktop share was started through startShare and not yet stopped; contains
     * and remove scan the list linearly.
     */
    private List<Long> m_videoShare = new ArrayList<>(0);

    private IGNetTangVideoSession m_videoSession;

    public VideoSession(IGNetTangVideoSession videoSession) {

        this.m_videoSession = videoSession;
        // Created before the sink is registered, because every callback goes through
        // updateFacingBackRecord, which reads this array.
        this.m_videoFacingBack = new LongSparseArray<>();
        // With a null session no callback is registered, and every forwarding method below
        // dereferences m_videoSession without a check, so none of them may be called in that case.
        if (m_videoSession != null) {
            m_videoSession.setSessionCallback(this);
        }
    }

    /**
     * 更新特定的摄像头设备
     * @param cameraInfoArray 属性数组
     * @param userId 要更新的特定的摄像头id
     * @return
     */
    public int UpdateCameraInfo(CameraInfoArray cameraInfoArray, long userId) {
        return m_videoSession.updateCameraInfo(cameraInfoArray.cast(), userId);
    }

    /**
     * 调整本地摄像头方向
     * @param nID 摄像头的id
     * @param nOrientation: 0/90/180/270;
     * @return
     */
    public int changeCameraOrientation(int nID, int nOrientation) {
        return m_videoSession.ChangeCameraOrientation(nID, nOrientation);
    }

    /**
     *
     * @param cameraId 一般传-1,0为前置,1后置
     * @param window 用来预览的surfaceView
     * @param scale 预览的比例类型
     * @return
     */
    public int resetRenderWindowLocal(int cameraId, Object window, int scale) {
        return m_videoSession.ResetRenderWindowLocal(cameraId, window, scale);
    }

    /**
     * 远端绑定预览面板
     * @param userId 远端用户id
     * @param window 用来预览的面板
     * @param scale 渲染比例
     * @return
     */
    public int resetRenderWindowRemote(long userId, Object window, int scale) {
        return m_videoSession.ResetRenderWindowRemote(userId, window, scale);
    }

    /**
     * 获取当前摄像头数目
     * @return
     */
    public long getCameraCount() {
        return m_videoSession.getCameraCount();
    }

    /**
     * 获取摄像头名称
     * @param nID 摄像头id
     * @return
     */
    public String getCameraName(int nID) {
        return m_videoSession.GetCameraName(nID);
    }

    /**
     *
     * @param cameraID 摄像头id
     * @param userID 用户id
     * @param nScale 比例
     */
    public void startPreview(int cameraID, Object userID, int nScale) {
        m_videoSession.startPreview(cameraID, userID, nScale);
    }

    /**
     * 预览操作：关闭预览
     * @param index
     */
    public void stopPreview(int index) {
        m_videoSession.StopPreview(index);
    }

    /**
     * 播放操作：请求播放自己/他人的视频
     * @param userId ：用户Id
     * @param window ：用于显示的控件
     * @param scale ：渲染比例类型
     */
    public void startView(long userId, Object window, int scale) {
        m_videoSession.startView(userId, window, scale);
    }

    /**
     * 播放操作：关闭播放自己/他人的视频
     * @param userId 用户Id
     */
    public void stopView(long userId) {
        m_videoSession.stopView(userId);
    }

    /**
     * 播放操作：请求播放桌面共享
     * @param userId 用户Id
     * @param scale 渲染比例类型
     * @param width 本地共享窗体宽度
     * @param height 本地共享窗体高度
     */
    public void startShare(long userId, int scale, long width, long height) {
        // A repeated start for the same user is ignored; for example, startShare(5, ...) called
        // twice reaches the SDK once until stopShare(5, ...) runs.
        if(!m_videoShare.contains(userId)) {
            m_videoSession.startShare(userId, scale, width, height);
            m_videoShare.add(userId);
        }
    }

    /**
     * 播放操作：关闭播放桌面共享
     * @param userId：用户Id
     */
    public void stopShare(long userId, int scale) {
        if(m_videoShare.contains(userId)){
            m_videoSession.StopShare(userId, scale);
            // Because userId is a long, remove resolves to remove(Object) through boxing, not
            // remove(int index), so the id itself is taken out of the list.
            m_videoShare.remove(userId);
        }
    }

    /**
     * 调整视频设备的输出分辨率和数据质量
     * @param userId 视频设备用户Id
     * @param resolution 输出分辨率
     * @param quality 数据质量
     */
    public void requestResolution(long userId, long resolution, long quality) {
        m_videoSession.requestResolution(userId, resolution, quality);
    }

    public void changeShareCamera(int desktopNum, int desktopIndex) {
        m_videoSession.ChangeShareCamera(desktopNum, desktopIndex);
    }

    public long getVideoInstanceCount() {
        return m_videoSession.getVideoInstanceCount();
    }

    public IGNetTangVideoInstance getVideoInstanceByIndex(long index) {
        return m_videoSession.getVideoInstanceByIndex(index);
    }

    public IGNetTangVideoInstance getVideoInstanceByUserID(long id) {
        return m_videoSession.getVideoInstanceByUserID(id);
    }

    public IGNetTangVideoInstance getVideoInstanceMyself() {
        return m_videoSession.getVideoInstanceMyself();
    }

    public int getPropertyValue(String property, CGNetTangVariant propertyValue) {
        return m_videoSession.getPropertyValue(property, propertyValue);
    }

    public int snapshot(Object userId, String filePath) {
        return m_videoSession.snapshot(userId, filePath);
    }

    public int setCaptureFlashlight(int cameraIndex, boolean open) {
        return m_videoSession.setCaptureFlashlight(cameraIndex, open);
    }


    @Override
    public void onVideoInstanceAdded(IGNetTangVideoInstance videoInstance) {
        // Runs before the null check below; updateFacingBackRecord does its own null check.
        updateFacingBackRecord(videoInstance, false);

        if (videoInstance != null) {
            try {
                long videoUserID = videoInstance.getVideoUserID();
                long videoGroupID = videoInstance.getVideoGroupID();

                LogUtil.info(TAG, "VideoSession::onVideoInstanceAdded videoUserID = " + videoUserID);
                // The group id is registered with the singleton before the item is added for that
                // user.
                TangSDKInstance.getInstance().onVideoGroupIdAdded(videoUserID, videoGroupID);
                TangSDKInstance.getInstance().onVideoItemAdded(videoUserID);
            } catch (Exception e) {
                // Exceptions from the instance getters or the singleton are printed and swallowed,
                // so the callback always returns normally.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoInstanceRemoved(IGNetTangVideoInstance videoInstance) {
        // The facing entry for the instance's group id is dropped for any client type, not only
        // for mobile users.
        updateFacingBackRecord(videoInstance, true);

        if (videoInstance != null) {
            try {
                long videoUserID = videoInstance.getVideoUserID();

                LogUtil.info(TAG, "VideoSession::onVideoInstanceRemoved videoUserID = " + videoUserID);
                // Removal notifies annotation state first and the group id last, the reverse of
                // the order used when an instance is added.
                TangSDKInstance.getInstance().onVideoAnnotationResetUserNum(videoUserID);
                TangSDKInstance.getInstance().onVideoAnnotationItemDeleted(videoUserID);
                TangSDKInstance.getInstance().onVideoItemDeleted(videoUserID);
                TangSDKInstance.getInstance().onVideoGroupIdDeleted(videoUserID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Session errors are only logged; nothing in this class reacts to them.
     */
    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo cgNetTangSessionErrorInfo) {
        LogUtil.info(TAG, "VideoSession::onSessionErrorHandle()");
    }

    /**
     * Session-level property changes are only logged.
     */
    @Override
    public void onVideoPropertyChanged(String property, CGNetTangVariant currentProperty, CGNetTangVariant newProperty) {
        LogUtil.info(TAG, "VideoSession::onVideoPropertyChanged()");
    }

    @Override
    public void onVideoInstancePropertyChanged(String property, CGNetTangVariant currentProperty, CGNetTangVariant newProperty, IGNetTangVideoInstance videoInstance) {
        LogUtil.info(TAG, "VideoSession::onVideoInstancePropertyChanged() propName = " + property);
        try {
            // Only a change to a non-zero value counts as ready, so a change back to 0 does not
            // notify; a null newProperty or videoInstance throws and is caught below.
            if ("showdataready".equals(property) && newProperty.getUintVal() != 0L) {
                long videoUserID = videoInstance.getVideoUserID();
                LogUtil.info(TAG, "VideoSession::onVideoInstancePropertyChanged showdataready videoUserID = " + videoUserID);
                TangSDKInstance.getInstance().onVideoItemShowed(videoUserID);
            }

            // A device change re-reads strDevice and refreshes the group's facing entry before the
            // singleton is told the face changed.
            if ("strDevice".equals(property)) {
                long videoUserID = videoInstance.getVideoUserID();
                updateFacingBackRecord(videoInstance, false);

                TangSDKInstance.getInstance().onVideoFaceChanged(videoUserID);
                }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************************************************************************

     镜头朝向：nGroupID，是否后置摄像头

     **************************************************************************************************/
    private LongSparseArray<Boolean> m_videoFacingBack;

    /**
     * The argument is a group id. For an unknown id the index is -1, and any exception from the
     * lookup or from unboxing a null value is caught, so the result is false.
     */
    public boolean isVideoFacingBack(long nGroupID) {
        int index = getVideoFacingBackIndex(nGroupID);
        try {
            return m_videoFacingBack.valueAt(index).booleanValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Keeps m_videoFacingBack keyed by group id. On add or change, only users whose entry in the
     * singleton's user list is a mobile client get a record. On remove, the record is deleted
     * whatever the client type.
     */
    private void updateFacingBackRecord(IGNetTangVideoInstance videoInstance,boolean remove){
        if (videoInstance != null) {
            long userID = videoInstance.getVideoUserID();
            long groupID = videoInstance.getVideoGroupID();

            int index = getVideoFacingBackIndex(groupID);
            if(!remove) {
                List<UserListItemData> userItemDataList = TangSDKInstance.getInstance().getUserItemDataList();
                // Stays false when no entry in the user list matches userID, so unknown users get
                // no record.
                boolean isAppClient = false;//是否为移动端用户
                for (UserListItemData data : userItemDataList) {
                    if(data!=null && data.getConfUserId() == userID){
                        isAppClient = data.getClientType() == ClientType.CLIENT_MOBILE;
                        break;
                    }
                }
                if(isAppClient){
                    // The stored flag is true exactly when the instance's strDevice property is
                    // the string "0".
                    Boolean facingBack = "0".equals(videoInstance.getProperty("strDevice").getPUtf8Val());
                    // getVideoFacingBackIndex returns either -1 or a value below size(), so this
                    // test passes only for an existing key; that entry is overwritten, and
                    // otherwise a new key is appended.
                    if(index>=0 && index<=m_videoFacingBack.size()){
                        m_videoFacingBack.setValueAt(index,facingBack);
                    }else{
                        m_videoFacingBack.append(groupID,facingBack);
                    }
                }
            }else{
                // Only an existing key is removed; a group with no record leaves the array
                // unchanged.
                if(index>=0 && index<=m_videoFacingBack.size()){
                    m_videoFacingBack.removeAt(index);
                }
            }
            // After every update, the whole table is written to the log, one line per group id
            // with its rear-facing flag.
            if (m_videoFacingBack != null && m_videoFacingBack.size() > 0) {
                Log.e("videoFacingBack","================== 摄像头信息变更 ==================");
                for (int i=0; i<m_videoFacingBack.size(); i++){
                    Log.d("videoFacingBack","No."+i+" groupId="+m_videoFacingBack.keyAt(i)+" 是否后置摄像头-"+String.valueOf(m_videoFacingBack.valueAt(i)));
                }
            }
        }
    }
    /**
     * The parameter holds a group id at every call site. A linear scan over the keys returns the
     * position of the first match, or -1 when the array is empty or the key is absent.
     */
    private int getVideoFacingBackIndex(long userID){
        if(m_videoFacingBack.size()>0){
            for (int i = 0; i <m_videoFacingBack.size() ; i++) {
                long key = m_videoFacingBack.keyAt(i);
                if(userID == key){
                    return i;
                }
            }
        }
        return -1;
    }
}

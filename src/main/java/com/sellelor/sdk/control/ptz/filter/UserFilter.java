/*
 * Builds the list of preview streams, each a user ID paired with a stream type, that the caller
 * should treat as not yet shown. The input is a list of conference users plus the local user.
 * getUnShowUser chooses between two private builders from the local user's role and the mic and
 * share flags. getNoFilterUserList keeps every desktop-share and video-share stream, while
 * getNoMasterRoleUserList keeps desktop shares but narrows video to a few roles. Both builders
 * skip null user entries and drop any stream already in maybeBeFocusList, and the class holds no
 * state besides its lazily created singleton.
 */
package com.sellelor.sdk.control.ptz.filter;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserPreviewInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserFilter {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile UserFilter instance;


    /**
     * Checks once without the lock for the common case, then again inside the lock so two racing
     * threads still create a single instance.
     */
    public static UserFilter getInstance() {
        if (instance == null) {
            synchronized (UserFilter.class) {
                if (instance == null) {
                    instance = new UserFilter();
                }
            }
        }
        return instance;
    }


    /**
     * Box 根据MIC身份标识
     */
    public ArrayList<CConfUserPreviewInfo> getUnShowUser(List<Map.Entry<Long, CConfUserInfo>> users, CConfUserInfo user, boolean micFlag, boolean isShareFlag, ArrayList<CConfUserPreviewInfo> maybeBeFocusList) {
        // Returned empty rather than null when either input is null, so callers can iterate the
        // result directly.
        ArrayList<CConfUserPreviewInfo> unShowUserList = new ArrayList<CConfUserPreviewInfo>();

        if (user == null || users == null) return unShowUserList;

        // A master always gets the unfiltered list, and a non-master gets it only with micFlag
        // true and isShareFlag false. For example, micFlag true with isShareFlag true falls
        // through to the role-filtered list, as does micFlag false whatever the share flag is.
        if (CConfUserInfo.Role.isMaster(user.getUserRole())) {
            //主持人则拿到所有人员
            unShowUserList.addAll(getNoFilterUserList(users, maybeBeFocusList));
        } else {
            if (micFlag) {
                //如果开了麦默认取所有视频流
                if (!isShareFlag) {
                    unShowUserList.addAll(getNoFilterUserList(users, maybeBeFocusList));
                } else {
                    //过滤出麦克风和主持人人员
                    unShowUserList.addAll(getNoMasterRoleUserList(users, user, maybeBeFocusList));
                }
            } else {
                unShowUserList.addAll(getNoMasterRoleUserList(users, user, maybeBeFocusList));
            }
        }

        return unShowUserList;
    }


    /**
     * 获取未筛选的人员
     */
    private ArrayList<CConfUserPreviewInfo> getNoFilterUserList(List<Map.Entry<Long, CConfUserInfo>> users, ArrayList<CConfUserPreviewInfo> maybeBeFocusList) {
        // Each user can add up to two entries: a type 2L entry when sharing desktop, then a type
        // 1L entry when sharing video, in that order.
        ArrayList<CConfUserPreviewInfo> previewList = new ArrayList<CConfUserPreviewInfo>();
        //所有人员
        if (users != null) {
            for (Map.Entry<Long, CConfUserInfo> entry : users) {
                CConfUserInfo pUserInfo = entry.getValue();
                if (pUserInfo == null) continue;


                if (pUserInfo.isDesktopShare()) {
                    final CConfUserPreviewInfo cConfUserPreviewInfo = new CConfUserPreviewInfo(pUserInfo.getUserID(), 2L);
                    // Membership is tested with contains on a freshly built object, so the
                    // exclusion relies on how CConfUserPreviewInfo defines equality.
                    if (maybeBeFocusList == null || !maybeBeFocusList.contains(cConfUserPreviewInfo))
                        previewList.add(cConfUserPreviewInfo);
                }

                if (pUserInfo.isVideoShare()) {
                    final CConfUserPreviewInfo cConfUserPreviewInfo = new CConfUserPreviewInfo(pUserInfo.getUserID(), 1L);
                    // continue only moves on to the next user, because the video check is the last
                    // step of the loop body; a desktop entry added above for this user stays in
                    // the list.
                    if (maybeBeFocusList != null && maybeBeFocusList.contains(cConfUserPreviewInfo)) continue;
                    previewList.add(cConfUserPreviewInfo);
                }
            }

        }
        return previewList;
    }

    /**
     * 保留共享桌面的人员, 以及开了视频的自己(普通参会人)、主持人、主讲人
     */

    private ArrayList<CConfUserPreviewInfo> getNoMasterRoleUserList(List<Map.Entry<Long, CConfUserInfo>> users, CConfUserInfo user, ArrayList<CConfUserPreviewInfo> maybeBeFocusList) {
        ArrayList<CConfUserPreviewInfo> previewList = new ArrayList<CConfUserPreviewInfo>();
        //所有人员

        if (users != null && user != null) {
            // Desktop shares are kept for every user, as in getNoFilterUserList; only video
            // entries are narrowed by role.
            for (Map.Entry<Long, CConfUserInfo> entry : users) {
                CConfUserInfo pUserInfo = entry.getValue();
                if (pUserInfo == null) continue;

                if (pUserInfo.isDesktopShare()) {
                    final CConfUserPreviewInfo cConfUserPreviewInfo = new CConfUserPreviewInfo(pUserInfo.getUserID(), 2L);
                    if (maybeBeFocusList == null || !maybeBeFocusList.contains(cConfUserPreviewInfo))
                        previewList.add(cConfUserPreviewInfo);
                }

                if (pUserInfo.isVideoShare()) {
                    //自给自己
                    if (user.getUserID() == pUserInfo.getUserID() && CConfUserInfo.Role.isCommon(user.getUserRole())) {
                        final CConfUserPreviewInfo cConfUserPreviewInfo = new CConfUserPreviewInfo(pUserInfo.getUserID(), 1L);
                        if (maybeBeFocusList != null && maybeBeFocusList.contains(cConfUserPreviewInfo)) continue;
                        previewList.add(cConfUserPreviewInfo);
                    } else if (CConfUserInfo.Role.isMaster(pUserInfo.getUserRole()) || CConfUserInfo.Role.isSpeaker(pUserInfo.getUserRole())) {
                        final CConfUserPreviewInfo cConfUserPreviewInfo = new CConfUserPreviewInfo(pUserInfo.getUserID(), 1L);
                        if (maybeBeFocusList != null && maybeBeFocusList.contains(cConfUserPreviewInfo)) continue;
                        previewList.add(cConfUserPreviewInfo);
                    }
                }
            }

        }
        return previewList;
    }

}

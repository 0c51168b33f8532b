package com.tang.gnettangsdkui.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群组实体: the group of a group call and its participants.
 */
public class GroupEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;
    private transient Bitmap groupAvatar;
    private ArrayList<UserEntity> participants;

    public GroupEntity() {
        this("", "", null, new ArrayList<UserEntity>());
    }

    public GroupEntity(String groupId, String groupName, Bitmap groupAvatar, ArrayList<UserEntity> participants) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupAvatar = groupAvatar;
        this.participants = participants == null ? new ArrayList<UserEntity>() : participants;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Bitmap getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(Bitmap groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public ArrayList<UserEntity> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<UserEntity> participants) {
        this.participants = participants;
    }
}

/*
 * Plain data holder for one room record, with public fields and no behavior of its own.
 */
package com.sellelor.uc.biz.conf;

public class RoomRecord {
    public int roomId;
    public int recordId;
    public int siteId;
    public int status;
    public int approvalStatus;
    public long timestamp;
    public int userId;
    public int eventId;
    public String roomName;
    public int opType;
    public int type;
    public int initiateUserId;
    public String initiateName;
}

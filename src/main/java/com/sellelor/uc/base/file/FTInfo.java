package com.sellelor.uc.base.file;

import java.io.Serializable;

/**
 * 点对点文件传输的一条任务记录（file_transport 表的一行）
 */
public class FTInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long sendTaskId;
    public long receiveTaskId;
    public int sendUserId;
    public int receiveUserId;
    public String fileName;
    public long fileSize;
    public String fileMD5;
    public boolean isZip;
    public String localSavePath;
    /** 传输状态：0 未开始，1 传输中，2 已完成，3 已取消，4 对方取消，6 已在其他设备接收 */
    public int transState;
    public int inviteState;
    /** 对应文件消息的本地键（发送者id与消息id） */
    public long msgLocalKey;

    @Override
    public String toString() {
        return "FTInfo[send=" + sendTaskId + ", receive=" + receiveTaskId + ", file=" + fileName + ", size=" + fileSize
                + ", state=" + transState + "]";
    }
}

package com.sellelor.uc.biz.msgmgr;

import java.io.Serializable;

/**
 * 文档的一条评论
 */
public class FileComments implements Serializable {
    private static final long serialVersionUID = 1L;

    public long commentId;
    public int userId;
    public String userName;
    public String content;
    /** 评论时间，秒 */
    public long time;
    public long fileId;
    public int fileType;

    @Override
    public String toString() {
        return "FileComments[id=" + commentId + ", file=" + fileId + ", user=" + userId + "]";
    }
}

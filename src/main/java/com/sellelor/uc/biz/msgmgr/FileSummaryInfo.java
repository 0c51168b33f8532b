package com.sellelor.uc.biz.msgmgr;

/**
 * 已下载文件的记录（file_summary_info 表）：同名文件的本地保存用count编号区分
 */
public class FileSummaryInfo {
    private int fileId;
    private String fsUrl;
    private String fileName;
    private int count;
    private String fileSuffix;

    public FileSummaryInfo() {
    }

    public FileSummaryInfo(int fileId, String fsUrl, String fileName, String fileSuffix, int count) {
        this.fileId = fileId;
        this.fsUrl = fsUrl;
        this.fileName = fileName;
        this.fileSuffix = fileSuffix;
        this.count = count;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFsUrl() {
        return fsUrl;
    }

    public void setFsUrl(String fsUrl) {
        this.fsUrl = fsUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }
}

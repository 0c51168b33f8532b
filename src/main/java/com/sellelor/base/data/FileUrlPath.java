package com.sellelor.base.data;

/**
 * 文件url与本地保存路径的对应记录
 */
public class FileUrlPath {
    private int fileId;
    private String fileUrl;
    private String filePath;
    private String fileName;
    private String fileSuffix;
    private int count;

    public FileUrlPath() {
    }

    public FileUrlPath(int fileId, String fileUrl, String filePath, String fileName, String fileSuffix, int count) {
        this.fileId = fileId;
        this.fileUrl = fileUrl;
        this.filePath = filePath;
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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

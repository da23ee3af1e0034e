/*
 * Describes one stored file and its upload: name, type and owning user, local and server paths,
 * upload address, progress and status, an md5 string and two free-text slots. StorageFileCache and
 * AssistantCache store it through a DAO keyed by the Long rowId. Both query it by file name, user
 * name, type and progress properties. All fields are private and reached through plain accessors,
 * and toString gives a compact one-line summary.
 */
package com.zenlalio.mrec.database.greendao.a;

public class StorageFileData {
    private Long rowId;
    private String fileName;
    private String filePath;
    private int uploadStatus;
    private int fileType;
    private String uploadUrl;
    private int uploadPercent;
    private String username;

    private String md5;
    private String remark;
    private String serverPath;
    private String localPath; // 文件本地存储路径
    private String extra; // 预留属性

    /**
     * Parameter order differs from field order: fileType and username come before filePath, and
     * uploadPercent precedes uploadStatus. Both are ints, so swapping them still compiles.
     */
    public StorageFileData(Long rowId, String fileName, int fileType, String username, String filePath,
            String uploadUrl, int uploadPercent, int uploadStatus,
                           String md5, String remark, String serverPath, String localPath, String extra) {
        this.rowId = rowId;
        this.fileName = fileName;
        this.fileType = fileType;
        this.username = username;
        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
        this.uploadPercent = uploadPercent;
        this.uploadStatus = uploadStatus;
        this.md5 = md5;
        this.remark = remark;
        this.serverPath = serverPath;
        this.localPath = localPath;
        this.extra = extra;
    }

    /**
     * Builds an entry with no row id yet, empty filePath and uploadUrl, and uploadPercent -1.
     * uploadStatus is 0, and md5, remark, serverPath, localPath and extra are all null.
     */
    public StorageFileData(String fileName, int fileType, String username) {
        this(null, fileName, fileType, username, "", "", -1, 0, null, null, null, null, null);
    }

    /**
     * Leaves every field at its default, strings null and ints 0, unlike the three-argument form,
     * which sets uploadPercent to -1.
     */
    public StorageFileData() {
    }
    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUsername() {
        return username;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMd5() {
        return md5;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getExtra() {
        return extra;
    }

    public int getFileType() {
        return fileType;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    /**
     * Joins rowId, fileName, uploadPercent, uploadStatus, fileType and md5 with ':' and 'X'
     * separators. For example, rowId 7, name a.txt, 50 percent, status 2, type 1 and no md5 give
     * [7:a.txtX50X2:1Xnull].
     */
    @Override
    public String toString() {
        return "[" + rowId + ":" + fileName + "X" + uploadPercent +"X" + uploadStatus + ":" + fileType
                + "X" + md5 +
                ']';
    }
}

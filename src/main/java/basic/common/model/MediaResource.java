/*
 * Describes one media file and the person and time it came from, filled through setters and read
 * back through a few getters. Every String field starts as the empty string, so a fresh object
 * returns "" rather than null until a setter stores null. Serializing it writes those fields as
 * empty strings rather than leaving them out.
 */
package basic.common.model;

import java.io.Serializable;

/**
 * 媒体资源(图片、语音、视频等文件)的描述；也以Gson的JSON形式上传
 */
public class MediaResource implements Serializable {
    /**
     * A fixed serialVersionUID lets Java deserialization accept older serialized copies after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields such as fileName, fileSize and pageJSon have setters but no getter, so their values
     * leave the object only through serialization, which reads fields directly.
     */
    private String fileName = "";
    private String filePath = "";
    private long fileSize;
    private long fileTime;
    private String imageSize = "";
    private String fileImagePath = "";
    private int sourcePathType;
    private int fileType;
    private String pageJSon = "";
    private String content = "";
    private long fromPersonAid;
    private String fromPersonLogo = "";
    private String fromPersonName = "";
    private long fromCreateTime;
    // 相册里的行列信息(如"3,2,4"与"2,1")，用来算图片在全部图片中的位置
    private String rowCountAry = "";
    private String rowCountAryAndroid = "";

    public String getFileImagePath() {
        return fileImagePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFromPersonAid() {
        return fromPersonAid;
    }

    /**
     * Returns the raw row/column string without parsing it; any position calculation is left to
     * the caller.
     */
    public String getRowCountAry() {
        return rowCountAry;
    }

    public String getRowCountAryAndroid() {
        return rowCountAryAndroid;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public void setFileImagePath(String fileImagePath) {
        this.fileImagePath = fileImagePath;
    }

    public void setSourcePathType(int sourcePathType) {
        this.sourcePathType = sourcePathType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setPageJSon(String pageJSon) {
        this.pageJSon = pageJSon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromPersonAid(long fromPersonAid) {
        this.fromPersonAid = fromPersonAid;
    }

    public void setFromPersonLogo(String fromPersonLogo) {
        this.fromPersonLogo = fromPersonLogo;
    }

    public void setFromPersonName(String fromPersonName) {
        this.fromPersonName = fromPersonName;
    }

    public void setFromCreateTime(long fromCreateTime) {
        this.fromCreateTime = fromCreateTime;
    }
}

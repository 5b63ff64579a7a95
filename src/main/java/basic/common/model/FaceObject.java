/*
 * Custom sticker record with file metadata and a checked flag for selection. newInstanceWithStr
 * fills it from server JSON and leaves the defaults in place for absent keys.
 */
package basic.common.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 自定义表情；id 为 -1 表示“添加”格子
 */
public class FaceObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String fileName = "";
    private String filePath = "";
    private long fileSize;
    private long fileTime;
    private String imageSize = "";
    private String fileImagePath = "";
    private int souecePathType;
    private int fileType;
    private String pageJSon = "";
    /**
     * Selection state only; newInstanceWithStr never sets it, so parsed faces start unchecked.
     */
    private boolean checked;

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileTime() {
        return fileTime;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getFileImagePath() {
        return fileImagePath;
    }

    public int getSouecePathType() {
        return souecePathType;
    }

    public int getFileType() {
        return fileType;
    }

    public String getPageJSon() {
        return pageJSon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * String setters store whatever they are given, null included, while the parser puts empty
     * strings in place of absent keys.
     */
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

    public void setSouecePathType(int souecePathType) {
        this.souecePathType = souecePathType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setPageJSon(String pageJSon) {
        this.pageJSon = pageJSon;
    }

    /**
     * 由服务器返回的表情JSON构造(键与 MediaResource 的JSON相同，另有 id)
     */
    public static FaceObject newInstanceWithStr(JSONObject json) {
        FaceObject face = new FaceObject();
        // A null JSON still yields a usable object with id 0 and empty strings, never null.
        if (json == null) {
            return face;
        }
        // Missing numeric keys read as 0, so a face parsed without an id cannot be told apart from
        // one whose id is 0.
        face.id = json.optLong("id");
        face.fileName = json.optString("fileName", "");
        face.filePath = json.optString("filePath", "");
        face.fileSize = json.optLong("fileSize");
        face.fileTime = json.optLong("fileTime");
        face.imageSize = json.optString("imageSize", "");
        face.fileImagePath = json.optString("fileImagePath", "");
        // The JSON key here is "sourcePathType", while the field keeps the name souecePathType.
        face.souecePathType = json.optInt("sourcePathType");
        face.fileType = json.optInt("fileType");
        // pageJSon is kept as raw text, and nothing here parses it.
        face.pageJSon = json.optString("pageJSon", "");
        return face;
    }
}

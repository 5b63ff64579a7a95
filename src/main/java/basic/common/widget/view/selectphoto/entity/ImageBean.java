/*
 * Serializable holder for one image path, so that a list of them can travel in an Intent extra.
 */
package basic.common.widget.view.selectphoto.entity;

import java.io.Serializable;

/**
 * 一张图片：本地路径或网络地址
 */
public class ImageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;

    public ImageBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

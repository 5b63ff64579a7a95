/*
 * Image message wrapper: builds an outgoing message from a local path or adopts a received one.
 * getPath and save both read the first element.
 */
package basic.common.TIM.model;

import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

/**
 * 图片消息
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param isOri 是否发送原图
     */
    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        // Level 0 is set when sending the original image, 1 otherwise.
        elem.setLevel(isOri ? 0 : 1);
        message.addElement(elem);
    }

    public String getPath() {
        return ((TIMImageElem) message.getElement(0)).getPath();
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public void save() {
        saveFile(getPath(), new File(getPath()).getName());
    }
}

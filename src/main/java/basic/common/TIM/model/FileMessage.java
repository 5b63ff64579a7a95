/*
 * Wraps a file message. One constructor adopts a received TIMMessage; the other builds one from a
 * local path and takes the file name from it. save copies the file to downloads through saveFile.
 */
package basic.common.TIM.model;

import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

/**
 * 文件消息
 */
public class FileMessage extends Message {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    public FileMessage(String path) {
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(path);
        elem.setFileName(new File(path).getName());
        message.addElement(elem);
    }

    public TIMFileElem getElem() {
        // The file element is read as the first element of the message.
        return (TIMFileElem) message.getElement(0);
    }

    @Override
    public String getSummary() {
        return "[文件]";
    }

    @Override
    public void save() {
        saveFile(getElem().getPath(), getElem().getFileName());
    }
}

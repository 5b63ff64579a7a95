/*
 * Null-object creation task: every step does nothing, and needUpload and sendToNet both return
 * false, so a caller can run it without uploading or sending anything.
 */
package basic.common.creationfactory;

import basic.common.http.IHttpResponseListener;

import java.util.ArrayList;

/**
 * 空任务：不认识的类型或对象时使用，各步骤什么都不做，不上传也不发送
 */
public class CreateBlankHandler extends ICreation<Object> {

    public CreateBlankHandler(Object o) {
        super(o);
    }

    @Override
    public void preCreate() {
    }

    @Override
    public void insertObjToList() {
    }

    @Override
    public void updateObjToList() {
    }

    @Override
    public void updateListViewAfterLocal() {
    }

    @Override
    public boolean needUpload() {
        return false;
    }

    @Override
    public String uploadToNet() {
        // Returns an empty string, not null, as the upload result.
        return "";
    }

    @Override
    public boolean sendToNet(String url, IHttpResponseListener iHttpResponseListener) {
        return false;
    }

    @Override
    public void updateListViewAfterNet() {
    }

    @Override
    public void sendCompleTe(String result) {
    }

    @Override
    public ArrayList<Object> getLocalFileList() {
        // Returns null rather than an empty list, so callers must handle a null local list.
        return null;
    }

    @Override
    public void saveLocalFileList(ArrayList<Object> list) {
    }

    @Override
    public void afterCreate() {
    }
}

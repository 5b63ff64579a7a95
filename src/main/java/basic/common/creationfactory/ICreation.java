/*
 * Defines the steps that turn one payload of type T into a local list entry and a network send,
 * and fixes the orders in which those steps run. Subclasses supply the steps. send, resend and
 * directSend run them on the caller's thread with an asynchronous upload, while sendSyncPartA and
 * sendSyncPartB split the same work across CreationFactory's two threads. Every network outcome
 * ends in sendCompleTe, with the response or "-1" on failure, followed by updateListViewAfterNet.
 * All paths except the asynchronous upload path then call CreationFactory.notifyIfNotEmpty.
 */
package basic.common.creationfactory;

import basic.common.http.HTTPException;
import basic.common.http.IHttpResponseListener;
import basic.common.util.StrUtil;

import com.lanterel.instantgame.im.IM;

import java.util.ArrayList;

public abstract class ICreation<T> {
    public T t;
    public ICreation(T t) {
        this.t = t;
    }

    /**
     * Wraps sendToNet so both outcomes finish the same way. needNotifyThread is true only on the
     * synchronous upload path, where thread B may be waiting.
     */
    private boolean sentToNet(String url,boolean needNotifyThread) {
        return sendToNet(url, new IHttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                sendCompleTe(data);
                updateListViewAfterNet();
                if(needNotifyThread)CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                sendCompleTe("-1");
                updateListViewAfterNet();
                if(needNotifyThread)CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
            }
        });
    }

    /**
     * 本地创建对象、更新UI后，再上传并发送
     */
    public final void send() {
        preCreate();
        insertObjToList();
        updateListViewAfterLocal();

        uploadAndSend();
    }

    //串行组
    public final void sendSyncPartA(){
        preCreate();
        insertObjToList();
        updateListViewAfterLocal();
    }

    //并行组
    public final boolean sendSyncPartB(){
        ((IM)t).setNeedNotifyChange(false);
        return uploadAndSendSync();
    }

    /**
     * Skips insertObjToList and updateListViewAfterLocal, so the local list is neither added to
     * nor redrawn before sending.
     */
    public final void directSend() {
        preCreate();
        uploadAndSend();
    }

    /**
     * 如果要上传文件到网上
     * 先回调执行上传文件到网上，然后再发送
     * 否则直接发送
     */
    private void uploadAndSend() {
        // Uploads on a new thread so the caller is not blocked. An empty URL from uploadToNet is
        // treated as failure, with result "-1".
        if (needUpload()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = uploadToNet();
                    if (StrUtil.isNotEmpty(url))
                        sentToNet(url,false);
                    else {
                        sendCompleTe("-1");
                        updateListViewAfterNet();
                        CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
                    }
                }
            }).start();
        } else {
            sendToNet("", new IHttpResponseListener() {
                @Override
                public void onComplete(Object tag, String data) {
                    sendCompleTe(data);
                    updateListViewAfterNet();
                    CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
                }

                @Override
                public void onError(Object tag, HTTPException e) {
                    sendCompleTe("-1");
                    updateListViewAfterNet();
                    CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
                }
            });
        }
    }

    /**
     * Runs the upload on the calling thread, which is thread B when reached from sendSyncPartB, so
     * B stays on this task until the upload returns.
     */
    private boolean uploadAndSendSync() {
        if (needUpload()) {
            String url = uploadToNet();
            if (StrUtil.isNotEmpty(url))
                return sentToNet(url,true);
            else {
                // On a failed upload this sets B's unlocked flag and the method returns false, so
                // B does not wait.
                CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
                sendCompleTe("-1");
                updateListViewAfterNet();
            }
            return false;
        } else {
            return sendToNet("", new IHttpResponseListener() {
                @Override
                public void onComplete(Object tag, String data) {
                    sendCompleTe(data);
                    updateListViewAfterNet();
                    CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
                }

                @Override
                public void onError(Object tag, HTTPException e) {
                    sendCompleTe("-1");
                    updateListViewAfterNet();
                    CreationFactory.getInstance().notifyIfNotEmpty();//要通知B进程了
                }
            });
        }
    }

    /**
     * 再次发送
     * 在原任务基础上进行
     */
    public final void resend() {
        // Same order as send, except that updateObjToList is called where send calls
        // insertObjToList.
        preCreate();
        updateObjToList();
        updateListViewAfterLocal();
        uploadAndSend();
    }

    public abstract void preCreate();

    public abstract void insertObjToList();
    public abstract void updateObjToList();

    public abstract void updateListViewAfterLocal();

    public abstract boolean needUpload();
    public abstract String uploadToNet();
    public abstract boolean sendToNet(String url, IHttpResponseListener iHttpResponseListener);
    public abstract void updateListViewAfterNet();

    public abstract void sendCompleTe(String result);

    public abstract ArrayList<T> getLocalFileList();

    public abstract void saveLocalFileList(ArrayList<T> list);

    public abstract void afterCreate();
}

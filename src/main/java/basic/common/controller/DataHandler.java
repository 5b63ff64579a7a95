/*
 * Two-stage read callback: cached contacts arrive as a Long-keyed map, then the network reply
 * arrives as raw text or an error string.
 */
package basic.common.controller;

import basic.common.model.CloudContact;

import java.util.HashMap;

/**
 * 数据读取的回调：先报本地缓存的结果，再报网络请求的结果
 */
public class DataHandler {

    public interface RequestListener {
        void onLocalSuccess(HashMap<Long, CloudContact> map);

        void onLocalFail(Object o);

        void onGetOk(String result);

        void onGetFailed(String error);
    }
}

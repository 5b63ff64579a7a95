/*
 * OkHttpUtil calls one of these per asynchronous request, passing the tag that was set on the
 * request.
 */
package basic.common.http;

/**
 * HTTP请求结果回调(在主线程回调)，tag 为请求参数的tag
 */
public interface IHttpResponseListener {

    void onComplete(Object tag, String data);

    void onError(Object tag, HTTPException e);
}

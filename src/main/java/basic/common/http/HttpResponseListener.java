package basic.common.http;

/**
 * IHttpResponseListener 的匿名实现基类
 */
public abstract class HttpResponseListener implements IHttpResponseListener {
}

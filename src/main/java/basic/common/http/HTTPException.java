/*
 * Carries a status message or wraps an IOException cause, the two ways OkHttpUtil creates it.
 */
package basic.common.http;

/**
 * 网络请求失败：连接失败，或服务器返回了非2xx的状态码
 */
public class HTTPException extends Exception {

    public HTTPException(String message) {
        super(message);
    }

    public HTTPException(Throwable cause) {
        super(cause);
    }
}

/*
 * Generic reply holder with a code and a payload msg; this class offers no way to set either.
 */
package basic.common.model;

import java.io.Serializable;

/**
 * 服务器应答 {code, msg}；code 200 为成功，msg 为数据
 */
public class BaseBean<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private T msg;

    public int getCode() {
        return code;
    }

    public T getMsg() {
        return msg;
    }
}

/*
 * Serializable holder for the current account's token.
 */
package basic.common.model;

import java.io.Serializable;

/**
 * 当前账号的登录信息
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Null is stored as an empty string, so getToken never returns null.
        this.token = token == null ? "" : token;
    }
}

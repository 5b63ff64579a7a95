package com.lanterel.instantgame.model.user;

import java.io.Serializable;

/**
 * 用户信息(UserModel 中的缓存字段)。代码中没有读取它的任何字段。
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}

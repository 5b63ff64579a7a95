package basic.common.controller;

/**
 * 权限申请结果回调，由PermissionManager调用
 */
public interface IPermissionCallback {

    /**
     * @param requestCode 申请时传入的请求值
     * @param permissions 申请的权限
     * @param grantResult 与permissions一一对应，true为已获得
     * @return true为已处理
     */
    boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResult);
}

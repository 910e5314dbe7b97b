/*
 * Receives the result of a permission request along with the caller-supplied command.
 */
package com.telvitix.weasyconfig.utils.permissions;

public interface PermissionListener {

    /**
     * 权限思申请成功回调此方法
     */
    void permissionSuccess(int permissionCommand);

    /**
     * 权限思申请失败回调此方法
     */
    void permissionFail(int permissionCommand);
}

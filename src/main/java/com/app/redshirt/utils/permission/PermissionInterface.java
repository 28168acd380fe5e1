/*
 * Contract for a permission request: the implementer supplies the permissions and request code,
 * then gets a success or failure callback.
 */
package com.app.redshirt.utils.permission;

public interface PermissionInterface {

    void requestPermissionsSuccess();// 申请权限成功

    void requestPermissionsFail();// 申请权限失败


    // 申请权限时使用的requestCode
    int getPermissionsRequestCode();

    // 需要申请的权限
    String[] getPermissions();
    
}

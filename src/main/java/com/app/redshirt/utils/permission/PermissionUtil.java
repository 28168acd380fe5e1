/*
 * Wraps Android runtime-permission calls with an API-level check. Below API 23 (M), every
 * permission counts as granted, requests are skipped and no denied list is built.
 * getDeniedPermissions returns the subset still ungranted, which can then be passed to
 * requestPermissions with a request code.
 */
package com.app.redshirt.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * 判断是否拥有某个权限
     * return true-表示权限已开启或系统低于6.0 false-表示没有该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Before Android 6.0, permissions are granted at install time, so there is nothing to
        // check at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * * 请求权限，低于6.0时不做处理
     * * @param permissions 权限
     * * @param requestCode 请求码
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 获取未授权的权限，全部已授权或系统低于6.0时返回null
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                }
            }
            // 返回申请没通过的权限
            if (deniedPermissionList.size() > 0) {
                // Example: for {CAMERA, LOCATION} with only CAMERA granted this returns
                // {LOCATION}. When all are granted the list stays empty and control falls through
                // to null.
                return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
            }
        }
        // null, not an empty array, means "nothing to request", both when all are granted and
        // below API 23, so callers must null-check before iterating.
        return null;
    }

}

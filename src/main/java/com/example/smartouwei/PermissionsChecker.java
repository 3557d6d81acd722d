/*
 * Reports whether the app is denied any permission in a given set, checking each against its own
 * package.
 */
package com.example.smartouwei;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {
    PackageManager pm = null;
    private final Context mContext;

    public PermissionsChecker(Context mContext) {
        // Keeps the application context rather than the one passed in.
        this.mContext = mContext.getApplicationContext();
        pm = this.mContext.getPackageManager();
    }
    //是否缺少其中任一权限
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission. With no arguments the loop never runs and the
        // result is false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }
    //是否缺少该权限
    private boolean lacksPermission(String permission) {
        if(PackageManager.PERMISSION_DENIED==pm.checkPermission(permission, mContext.getPackageName()))
            return true;
        else
            return false;
    }
}

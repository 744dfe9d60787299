/*
 * Stand-in for the PermissionHelper library's callback interface (com.fastaccess.permission),
 * which no registry serves; only the callbacks the app implements.
 */
package com.fastaccess.permission.base.callback;

import android.support.annotation.NonNull;

public interface OnPermissionCallback {

    void onPermissionGranted(@NonNull String[] permissionName);

    void onPermissionDeclined(@NonNull String[] permissionName);

    void onPermissionPreGranted(@NonNull String permissionsName);

    void onPermissionNeedExplanation(@NonNull String permissionName);

    void onPermissionReallyDeclined(@NonNull String[] permissionName);

    void onNoPermissionNeeded();
}

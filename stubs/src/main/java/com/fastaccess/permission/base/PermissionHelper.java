/*
 * Stand-in for the PermissionHelper library (com.fastaccess.permission), which no registry serves.
 * It answers from the permissions the Context actually holds (checkSelfPermission; under Robolectric
 * what the shadow application has been granted): there is no user to answer a system dialog here,
 * so a permission that is not held counts as declined.
 * The Activity given to getInstance must implement OnPermissionCallback, as with the library.
 */
package com.fastaccess.permission.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.fastaccess.permission.base.callback.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static final int REQUEST_PERMISSIONS = 1;

    private final Activity context;
    private final OnPermissionCallback permissionCallback;
    private boolean forceAccepting;

    private PermissionHelper(@NonNull Activity context) {
        this.context = context;
        if (!(context instanceof OnPermissionCallback)) {
            throw new IllegalArgumentException("Activity must implement (OnPermissionCallback)");
        }
        this.permissionCallback = (OnPermissionCallback) context;
    }

    public static PermissionHelper getInstance(@NonNull Activity context) {
        return new PermissionHelper(context);
    }

    /**
     * The flag is only stored and nothing here reads it, so a declined permission is never asked
     * for again. In the library, forcing makes it request a declined permission again.
     */
    public PermissionHelper setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
        return this;
    }

    /**
     * This stub never calls onPermissionNeedExplanation. The library calls it before requesting a
     * permission whose rationale should be shown.
     */
    public void request(@NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionCallback.onNoPermissionNeeded();
            return;
        }
        int[] grantResults = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = context.checkSelfPermission(permissions[i]);
            allGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted && permissions.length == 1) {
            permissionCallback.onPermissionPreGranted(permissions[0]);
            return;
        }
        onRequestPermissionsResult(REQUEST_PERMISSIONS, permissions, grantResults);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        List<String> declined = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                declined.add(permissions[i]);
            }
        }
        if (declined.isEmpty()) {
            permissionCallback.onPermissionGranted(permissions);
            return;
        }
        String[] declinedNames = declined.toArray(new String[0]);
        for (String permission : declinedNames) {
            if (context.shouldShowRequestPermissionRationale(permission)) {
                permissionCallback.onPermissionDeclined(declinedNames);
                return;
            }
        }
        permissionCallback.onPermissionReallyDeclined(declinedNames);
    }

    public void openSettingsScreen() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}

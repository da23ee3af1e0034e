/*
 * Sorts the requested permissions into granted and denied with checkSelfPermission. Through
 * PermissionCallback it then tells the caller whether all are held, whether to show the system
 * request, or whether to send the user to settings. A static set remembers, for the life of the
 * process, which permissions have already been requested; checkPermissions needs it to tell
 * never-requested permissions from ones denied for good. The other helpers start the system
 * request and open either the app's settings page or one of two vendor permission screens.
 */
package com.zenlalio.mrec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限
 */
public class PermissionUtils {

    /** 本进程内已经向用户申请过的权限 */
    private static final Set<String> sRequestedPermissions = new HashSet<>();

    public interface PermissionCallback {
        /** 需要向用户申请的权限 */
        void requestPermissions(String... permissions);

        /** 用户已拒绝且不再提示, 需要去设置里打开 */
        void openPermissionSettings(String... permissions);

        void onPermissionGranted();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static void checkPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> denied = getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        // The whole denied set is passed on in every outcome, not only the permission that decided
        // the branch.
        String[] deniedArray = denied.toArray(new String[0]);
        for (String permission : deniedArray) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again", so the set tells the two apart. A CAMERA permission denied
            // on the first check is not yet in the set, so it is requested. Once the user refuses
            // it for good, it is in the set with the rationale false, and if every denied
            // permission is like that, settings is opened instead.
            if (!sRequestedPermissions.contains(permission)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                sRequestedPermissions.addAll(denied);
                callback.requestPermissions(deniedArray);
                return;
            }
        }
        callback.openPermissionSettings(deniedArray);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** 小米: 打开应用权限编辑 (锁屏显示, 后台弹出界面) */
    public static void openMiuiPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        // NEW_TASK lets these screens start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** vivo: 打开应用权限详情 (锁屏显示) */
    public static void openVivoPermissionDetails(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
        intent.putExtra("packagename", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Checks whether a runtime permission is granted and, after a denial, shows the app's custom
 * permission dialog whose confirm button opens this app's system settings page.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 运行时权限：检查权限，以及权限被拒绝后引导到系统设置
 */
public final class PermissionDialog {

    private PermissionDialog() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 权限被拒绝且不再询问时：提示去应用设置页开启
     */
    public static void showPermissionDialog(final Activity activity) {
        // That dialog class shares this class's simple name, hence the fully qualified name.
        final com.dalvera.user.customizedialog.PermissionDialog dialog =
                new com.dalvera.user.customizedialog.PermissionDialog(activity, "该功能需要的权限已被拒绝，是否去设置中开启?", false);
        dialog.showDialog();
        // Listeners are attached after showDialog; confirm dismisses and opens the settings page,
        // cancel only dismisses.
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package Uri built from the app's own package name selects which app's
                // details page opens.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
    }
}

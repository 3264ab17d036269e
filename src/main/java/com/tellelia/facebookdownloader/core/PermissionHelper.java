/*
 * Asks the user at runtime for whichever of the given permissions the activity does not yet hold,
 * only on API 23 and above.
 */
package com.tellelia.facebookdownloader.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionHelper {
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestMissingPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean requestSent = false;
        // Below API 23 or with an empty array nothing is requested and false is returned.
        if (isRuntimePermissionSupported() && permissions.length > 0) {
            ArrayList<String> missingPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
            // If every permission is already granted no request is made and the result is false;
            // true means the answer will arrive in the activity's onRequestPermissionsResult with
            // requestCode.
            if (missingPermissions.size() > 0) {
                String[] stringPermissions = new String[missingPermissions.size()];
                missingPermissions.toArray(stringPermissions);
                activity.requestPermissions(stringPermissions, requestCode);
                requestSent = true;
            }
        }
        return requestSent;
    }
}

/*
 * Tells whether one fixed package is installed by asking PackageManager for its info. A found
 * package returns true, and NameNotFoundException returns false.
 */
package com.teltator.carhelper.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallUtils {

    /**
     * 是否安装了“交管12123”
     */
    public static boolean is12123AppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tmri.app.main", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Reads package data through the PackageManager: the package info of an APK file on disk, and
 * where an installed package lives, as an InstallState int.
 */
package app.shell.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Package information read through the PackageManager.
 */
public final class PackageHelper {

    /**
     * These are plain int constants, and getInstallState returns only these four values.
     */
    public static final class InstallState {
        public static final int NOT_INSTALLED = 0;
        public static final int SYSTEM_IMAGE = 1;
        public static final int INSTALLED_IN_DATA = 2;
        public static final int UPDATED_IN_DATA = 3;
    }

    /**
     * @return the APK file's package info, null when it can't be read
     */
    public static PackageInfo getPackageInfo(Context context, File apk) {
        return context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
    }

    /**
     * @return one of {@link InstallState}'s constants
     */
    public static int getInstallState(Context context, String packageName) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return InstallState.NOT_INSTALLED;
        }
        // The updated flag is tested first because an updated system app also carries FLAG_SYSTEM.
        // In the other order it would be reported as SYSTEM_IMAGE.
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return InstallState.UPDATED_IN_DATA;
        }
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return InstallState.SYSTEM_IMAGE;
        }
        return InstallState.INSTALLED_IN_DATA;
    }
}

/*
 * Copies an APK and its native libraries into the system partition of ST327 devices, either from
 * an APK file or from an app already installed in /data. solidifyApk reads the file's package info
 * and hands over to solidifyPackage when a higher version is installed. Otherwise it unzips the
 * file to find the ARM library folder. Both paths end in copyToSystem, which remounts /system
 * read-write, copies and sets modes, then remounts it read-only in a finally block.
 */
package app.shell.solidify.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.shell.ShellCommands;
import app.shell.solidify.Solidifier;
import app.shell.util.Logger;
import app.shell.util.PackageHelper;
import app.shell.util.ZipExtractor;

import java.io.File;

/**
 * Solidifier for ST327 (Android 4.4): an app in the system image is one file, /system/app/<name>.apk,
 * with its native libraries in /system/lib.
 */
final class St327Solidifier
        extends SolidifierBase
        implements Solidifier {

    private static final String SYSTEM_LIB_DIR = "/system/lib";

    @Override
    public boolean solidifyApk(Context context, File srcApkFile) {
        PackageInfo packageInfo = PackageHelper.getPackageInfo(context, srcApkFile);
        if (packageInfo == null) {
            return false;
        }
        String apkPackageName = packageInfo.packageName;
        // Only a strictly greater installed version switches to the installed copy, so an equal
        // version still solidifies the given file.
        if (getVersionCode(context, apkPackageName) > packageInfo.versionCode) {
            Logger.warn("St327Solidify", "this application's high version is installed in the device.");
            return solidifyPackage(context, apkPackageName);
        }
        // The APK is unzipped under the cache directory, in a folder named after the package, only
        // so that its library folder can be found.
        String cacheDir = getCacheDirPath(context) + "/" + apkPackageName;
        String unzippedLibDirPath = null;
        try {
            new ZipExtractor().extract(srcApkFile.getAbsolutePath(), cacheDir);
            File arm7 = new File(cacheDir + "/lib/armeabi-v7a");
            File arm = new File(cacheDir + "/lib/armeabi");
            // armeabi-v7a wins over armeabi. If neither exists the path stays null and
            // copyToSystem copies the APK alone.
            if (arm7.exists()) {
                unzippedLibDirPath = arm7.getAbsolutePath();
            } else if (arm.exists()) {
                unzippedLibDirPath = arm.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.error("St327Solidify", "unzip failed:apk file-->" + srcApkFile.getAbsolutePath(), e);
            return false;
        }
        return copyToSystem(context, apkPackageName, srcApkFile.getAbsolutePath(), unzippedLibDirPath);
    }

    @Override
    public boolean solidifyPackage(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            throw new IllegalArgumentException("package name is illegal!!!");
        }

        // UPDATED_IN_DATA and INSTALLED_IN_DATA both go on to copy the /data copy, while a
        // system-image app is reported as done without copying.
        int state = PackageHelper.getInstallState(context, pkgName);
        if (state == PackageHelper.InstallState.NOT_INSTALLED) {
            Logger.warn("St327Solidify", "this application is not installed");
            return false;
        } else if (state == PackageHelper.InstallState.SYSTEM_IMAGE) {
            Logger.warn("St327Solidify", "this application is installed in the device's system image.");
            return true;
        }
        // The library folder has the APK's file name without .apk, e.g. com.a.b-1.apk gives
        // /data/app-lib/com.a.b-1.
        String installedApkFileName = ShellCommands.getInstalledApkPathOS44(pkgName); // <pkg>-1.apk
        String installedApkLibDirPath = "/data/app-lib/"
                + installedApkFileName.substring(0, installedApkFileName.length() - ".apk".length());
        return copyToSystem(context, pkgName, "/data/app/" + installedApkFileName, installedApkLibDirPath);
    }

    /**
     * The result starts false and is set by copyApk, then ANDed with copyLibs when a library
     * folder is given. An exception is logged and leaves whatever value was set before it.
     */
    private static boolean copyToSystem(Context context, String pkgName, String srcApkFilePath, String srcLibDirPath) {
        String dstName = pkgName;
        String dstApkDirPath = "/system/priv-app";
        // This app's own package and com.ralvivan.systemembeded go to priv-app under fixed names.
        // Every other package keeps its name and goes to /system/app.
        if (context.getPackageName().equals(pkgName)) {
            dstName = "SenterMarket";
        } else if ("com.ralvivan.systemembeded".equals(pkgName)) {
            dstName = "ethernetmanager";
        } else {
            dstApkDirPath = "/system/app";
        }

        String systemMountNodeAndPath = ShellCommands.getSystemMountNode();
        ShellCommands.remount(systemMountNodeAndPath, "rw");
        boolean solidified = false;
        try {
            solidified = copyApk(dstName, srcApkFilePath, dstApkDirPath);
            ShellCommands.chmod("644", dstApkDirPath + "/" + dstName + ".apk");
            if (!TextUtils.isEmpty(srcLibDirPath)) {
                solidified &= copyLibs(dstName, srcLibDirPath, SYSTEM_LIB_DIR);
                // The mode is applied to every file in /system/lib whose name matches *.so*, not
                // just this package's libraries.
                ShellCommands.chmodMatching(SYSTEM_LIB_DIR + "/", "*.so*", "644");
            }
        } catch (Exception e) {
            Logger.error("St327Solidify", "installToSystem: ", e);
        } finally {
            // Runs after a failed copy too, so a thrown copy does not leave /system writable.
            ShellCommands.remount(systemMountNodeAndPath, "ro");
        }
        return solidified;
    }
}

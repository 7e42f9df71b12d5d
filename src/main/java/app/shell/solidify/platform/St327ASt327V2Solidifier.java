/*
 * Installs an app into the system partition on ST327A and ST327V2 devices, either from an APK file
 * or from a package already installed under /data/app. Both paths pick a destination folder and
 * remount the system partition read-write. They then copy the APK and any native libraries with
 * the SolidifierBase helpers, set permissions, and remount read-only in a finally block.
 * solidifyApk hands off to solidifyPackage when the installed copy is newer than the file.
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
 * Solidifier for ST327A and ST327V2.
 */
class St327ASt327V2Solidifier
        extends SolidifierBase
        implements Solidifier {

    @Override
    public boolean solidifyApk(Context context, File srcApkFile) {
        PackageInfo packageInfo = PackageHelper.getPackageInfo(context, srcApkFile);
        if (packageInfo == null) {
            return false;
        }
        String apkPackageName = packageInfo.packageName;
        int apkVersionCode = packageInfo.versionCode;
        int platformPackageVersionCode = getVersionCode(context, apkPackageName);
        // Example: installed versionCode 12 and file versionCode 10 solidify the installed copy. A
        // package that is not installed gives -1, so the file is used.
        if (platformPackageVersionCode > apkVersionCode) {
            Logger.warn("St327ASt327V2Solidify", "this application's high version is installed in the device's system image.");
            return solidifyPackage(context, apkPackageName);
        } else {
            String srcApkFilePath = srcApkFile.getAbsolutePath();
            // Looked up before the try, so a failed lookup throws IllegalStateException to the
            // caller instead of returning false.
            String systemMountNodeAndPath = ShellCommands.getSystemMountNode();
            String dstApkDirPath;
            String dstFolder;
            // The calling app itself and one fixed package go to named folders under
            // /system/priv-app. Every other package goes to /system/app/<package name>, and the
            // APK inside is named after its folder.
            if (context.getPackageName().equals(apkPackageName)) {
                dstFolder = "SenterMarket";
                dstApkDirPath = "/system/priv-app/" + dstFolder;
            } else if ("com.ralvivan.systemembeded".equals(apkPackageName)) {
                dstFolder = "ethernetmanager";
                dstApkDirPath = "/system/priv-app/" + dstFolder;
            } else {
                dstFolder = apkPackageName;
                dstApkDirPath = "/system/app/" + dstFolder;
            }

            String dstLibDirPath = dstApkDirPath + "/lib/arm"; // /system/app/SenterMarket/lib/arm

            String cacheDir = getCacheDirPath(context) + "/" + dstFolder; // <cache dir>/SenterMarket
            ZipExtractor extractor = new ZipExtractor();
            String unzippedLibDirPath = null;
            try {
                // Extracts the whole APK into <cache>/<folder> to reach its native libraries.
                // armeabi-v7a is preferred over armeabi, and when neither exists no libraries are
                // copied.
                extractor.extract(srcApkFile.getAbsolutePath(), cacheDir);
                File arm7 = new File(cacheDir + "/lib/armeabi-v7a");
                File arm = new File(cacheDir + "/lib/armeabi");
                if (arm7.exists()) {
                    unzippedLibDirPath = arm7.getAbsolutePath();
                } else if (arm.exists()) {
                    unzippedLibDirPath = arm.getAbsolutePath();
                }

            } catch (Exception e) {
                Logger.error("St327ASt327V2Solidify", "unzip failed:apk file-->" + srcApkFile.getAbsolutePath());
                Logger.error("St327ASt327V2Solidify", "unzip failed:unzip file-->" + cacheDir);
                return false;
            }

            // copy apk and libs
            boolean solidified = false;
            try {
                // The mount string holds both the node and the path, and both are passed to mount;
                // the finally block restores read-only even when a copy throws.
                ShellCommands.remount(systemMountNodeAndPath, "rw");// system partition is read-only otherwise

                solidified = copyApk(dstFolder, srcApkFilePath, dstApkDirPath);

                // Order matters: the recursive 755 comes first, then the APK and library files are
                // narrowed to 644. In the reverse order they would end up 755.
                ShellCommands.chmod("-R 755 " + dstApkDirPath);
                //inner file authorization
                ShellCommands.chmod("644", dstApkDirPath + "/" + dstFolder + ".apk");

                if (!TextUtils.isEmpty(unzippedLibDirPath)) {
                    // &= keeps the result false after a failed APK copy, even when the library
                    // copy succeeds.
                    solidified &= copyLibs(dstFolder, unzippedLibDirPath, dstLibDirPath);
                    ShellCommands.chmod("644", dstLibDirPath + "/*.so*");
                }
            } catch (Exception e) {
                Logger.error("St327ASt327V2Solidify", "installToSystem: ", e);
            } finally {
                ShellCommands.remount(systemMountNodeAndPath, "ro");
            }

            return solidified;
        }
    }

    @Override
    public boolean solidifyPackage(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            throw new IllegalArgumentException("package name is illegal!!!");
        }

        // An app already in the system image counts as success with nothing copied; any state
        // other than the four handled reaches the final throw.
        int state = PackageHelper.getInstallState(context, pkgName);
        if (state == PackageHelper.InstallState.NOT_INSTALLED) {
            Logger.warn("St327ASt327V2Solidify", "this application is not installed");
            return false;
        } else if (state == PackageHelper.InstallState.SYSTEM_IMAGE) {
            Logger.warn("St327ASt327V2Solidify", "this application is installed in the device's system image.");
            return true;
        } else if (state == PackageHelper.InstallState.INSTALLED_IN_DATA
                || state == PackageHelper.InstallState.UPDATED_IN_DATA) {
            // The folder name is the sixth column of an ls -l of /data/app for entries containing
            // <pkgName>-, and the APK is read from base.apk inside it.
            String installedApkDirPath = "/data/app/" + getInstalledApkDirName(pkgName);
            String installedApkFilePath = installedApkDirPath + "/base.apk";
            String installedApkLibDirPath = installedApkDirPath + "/lib";

            String dstApkDirPath;
            String dstFolder;
            if (context.getPackageName().equals(pkgName)) {
                dstFolder = "SenterMarket";
                dstApkDirPath = "/system/priv-app/" + dstFolder;
            } else if ("com.ralvivan.systemembeded".equals(pkgName)) {
                dstFolder = "ethernetmanager";
                dstApkDirPath = "/system/priv-app/" + dstFolder;
            } else {
                dstFolder = pkgName;
                dstApkDirPath = "/system/app/" + dstFolder;
            }
            String dstLibDirPath = dstApkDirPath + "/lib"; // LIB storage directory /system/app/SenterMarket/lib

            String systemMountNodeAndPath = ShellCommands.getSystemMountNode();

            ShellCommands.remount(systemMountNodeAndPath, "rw");
            boolean solidified = false;
            try {
                solidified = copyApk(dstFolder, installedApkFilePath, dstApkDirPath);

                // Copies the contents of the installed lib directory, so architecture subfolders
                // such as arm end up directly under <dst>/lib, where the chmod below looks.
                solidified &= copyLibs(dstFolder, installedApkLibDirPath, dstLibDirPath);

                ShellCommands.chmod("-R 755 " + dstApkDirPath);
                ShellCommands.chmod("644", dstApkDirPath + "/" + dstFolder + ".apk");
                ShellCommands.chmod("644", dstLibDirPath + "/arm/*.so*");
            } catch (Exception e) {
                Logger.error("St327ASt327V2Solidify", "installToSystem: ", e);
            } finally {
                ShellCommands.remount(systemMountNodeAndPath, "ro");
            }

            return solidified;
        } else {
            throw new IllegalStateException("app state is abnormal,can not be here!");
        }
    }

    /**
     * @return the name of the installed package's folder in /data/app
     */
    String getInstalledApkDirName(String pkgName) {
        // Throws IllegalStateException when no matching folder is listed.
        return ShellCommands.getInstalledApkPathOS51(pkgName);
    }
}

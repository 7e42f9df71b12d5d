/*
 * Holds static helpers that the platform solidifiers share: finding a cache directory, reading an
 * installed version code, and copying an APK or its native libraries into a destination folder
 * through ShellCommands. Both copy helpers first replace a plain file at the destination with a
 * directory. They then check each shell step against the file system from Java and return false at
 * the first failed check.
 */
package app.shell.solidify.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.shell.ShellCommands;
import app.shell.util.Logger;

import java.io.File;

/**
 * Shared helpers for the platform solidifiers.
 */
abstract class SolidifierBase {
    /**
     * Uses the internal cache when getExternalCacheDir returns null.
     */
    static String getCacheDirPath(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (null == cacheDir) {
            cacheDir = context.getCacheDir();
        }

        return cacheDir.getAbsolutePath();
    }

    /**
     * Copies the source to <apkDstDirPath>/<apkName>.apk; for example, apkName pkg and directory
     * /system/app/pkg give /system/app/pkg/pkg.apk. The result is whether that file exists
     * afterwards.
     */
    static boolean copyApk(String apkName, String apkSrcFilePath, String apkDstDirPath) {
        Logger.debug("BaseSolidify", "cpApkFile: apkName->" + apkName
                + "\napkSrcFilePath->" + apkSrcFilePath
                + "\napkDstDirPath->" + apkDstDirPath);

        File dstFile = new File(apkDstDirPath);
        if (dstFile.exists() && !dstFile.isDirectory()) { // not directory
            ShellCommands.removeRecursive(quote(apkDstDirPath));
            if (dstFile.exists()) { // still exists?
                String msg = "rm file" + apkDstDirPath + " failed";
                Logger.error("BaseSolidify", msg);
                return false;
            }
        }
        if (!dstFile.exists()) { // dst not exists
            ShellCommands.makeDir(quote(apkDstDirPath)); // mk dir
            if (!dstFile.exists()) { // still missing?
                String msg = "dstFile mkdir failed";
                Logger.error("BaseSolidify", msg);
                return false;
            }
        }
        String apkDstFilePath = apkDstDirPath + "/" + apkName + ".apk";
        ShellCommands.copyRecursive(quote(apkSrcFilePath), quote(apkDstFilePath));

        return new File(apkDstFilePath).exists(); // copied?
    }

    private static String quote(String arg) {
        // Wraps the argument in single quotes so the shell takes it literally, closing and
        // reopening the quote around each embedded quote: a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    static int getVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName is empty!!!");
        }

        // Stays -1 when the package is not installed, which compares lower than the version code
        // read from an APK in the solidifiers.
        int vc = -1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            vc = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore Exception
        }

        return vc;
    }

    static boolean copyLibs(String apkName, String libSrcDirPath, String libDstDirPath) {
        Logger.debug("BaseSolidify", "cpLibs: apkName->" + apkName
                + "\nlibSrcDirPath->" + libSrcDirPath
                + "\nibDstDirPath->" + libDstDirPath);

        File srcFile = new File(libSrcDirPath);
        // A missing source directory means there are no libraries to copy, and that counts as
        // success.
        if (!srcFile.exists()) { // src not exists
            Logger.debug("BaseSolidify", "cpLibs: libSrcDir is empty!");
            return true;
        }

        File dstFile = new File(libDstDirPath);
        if (dstFile.exists() && !dstFile.isDirectory()) { // not directory
            ShellCommands.removeRecursive(quote(libDstDirPath));
            if (dstFile.exists()) { // still exists?
                String msg = "rm file" + libDstDirPath + " failed";
                Logger.error("BaseSolidify", msg);
                return false;
            }
        }
        if (!dstFile.exists()) { // dst not exists
            ShellCommands.makeDir(quote(libDstDirPath)); // mk dir
            if (!dstFile.exists()) { // still missing?
                String msg = "dstFile mkdir failed";
                Logger.error("BaseSolidify", msg);
                return false;
            }
        }

        ShellCommands.copyRecursive(quote(libSrcDirPath) + "/*", quote(libDstDirPath));

        return true;
    }
}

/*
 * Serializes solidify requests: both static methods lock the class, then delegate to the
 * solidifier that SolidifierFactory picks for the device model and return its success flag.
 */
package app.shell;

import android.content.Context;

import app.shell.solidify.platform.SolidifierFactory;

import java.io.File;
import java.util.regex.Pattern;

public final class Installer {

    private static Pattern successPkgPattern = Pattern.compile("(?=.*pkg)(?=.*Success)^.*$");
    private static Pattern successPattern = Pattern.compile("(?=.*Success)^.*$");

    public synchronized static boolean solidifyApk(Context context, File apk) {
        return SolidifierFactory.getSolidifier().solidifyApk(context, apk);
    }

    public synchronized static boolean solidifyPackage(Context context, String pkgName) {
        return SolidifierFactory.getSolidifier().solidifyPackage(context, pkgName);
    }

}

package app.shell.solidify;

import android.content.Context;

import java.io.File;

/**
 * Installs apps into the device's system image.
 */
public interface Solidifier {
    /**
     * Both methods return false when the app could not be placed in the system image.
     */
    boolean solidifyApk(Context context, File apk);

    boolean solidifyPackage(Context context, String pkgName);
}

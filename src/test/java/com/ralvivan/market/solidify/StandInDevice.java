package com.ralvivan.market.solidify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemProperties;

import app.shell.solidify.platform.SolidifierFactory;

import com.ralvivan.market.solidify.service.SolidifyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The host's and Android's part around the stand-in device (stubs/senteragent): the device's label, the
 * apps that Android installed in /data, the service that the app started and calls through its binder.
 */
public final class StandInDevice {
    /**
     * Must match the service's descriptor letter for letter; the binder refuses any other token
     * with a SecurityException.
     */
    public static final String DESCRIPTOR = "com.ralvivan.syetem.iam.lib.ISolidifyService";
    /** The stand-in's record of the mount mode of /system and of the reboots. */
    public static final Path MOUNT = Paths.get("/data/local/tmp/senteragent/mount");
    public static final Path REBOOT = Paths.get("/data/local/tmp/senteragent/reboot");
    /**
     * Every path the tests and the example create; clean removes exactly these.
     */
    private static final String[] CREATED = {"/system/app", "/system/priv-app", "/system/lib",
            "/system/build.prop", "/data/app", "/data/app-lib", "/data/local/tmp/senteragent"};
    /**
     * Files are installed with mode 600 so that a later 644 proves the solidifier's chmod.
     */
    private static final Set<PosixFilePermission> PRIVATE = PosixFilePermissions.fromString("rw-------");

    /** Gives the device the label (property pt.label and /system/build.prop); the process forgets its solidifier. */
    public static void setLabel(String label) throws Exception {
        SystemProperties.set("pt.label", label);
        Files.createDirectories(Paths.get("/system"));
        Files.write(Paths.get("/system/build.prop"), ("pt.label=" + label + "\n").getBytes());
        // Clearing the cached solidifier makes the next call pick one for the new label; the field
        // name must match SolidifierFactory's.
        Field instance = SolidifierFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Installs the APK as package pkg in /data as the label's Android does (4.4 on ST-4, else 5.1), and
     * registers it with the PackageManager with the given ApplicationInfo flags. Its files get mode 600, so
     * that the solidifier's modes show.
     */
    public static void install(String pkg, String apkPath, int flags) throws Exception {
        // ST-4 gets the 4.4 layout, /data/app/<pkg>-1.apk with /data/app-lib/<pkg>-1; other labels
        // get /data/app/<pkg>-1/base.apk with lib/arm.
        boolean kitkat = "ST-4".equals(SystemProperties.get("pt.label"));
        Path apk = Paths.get(kitkat ? "/data/app/" + pkg + "-1.apk" : "/data/app/" + pkg + "-1/base.apk");
        Path libDir = Paths.get(kitkat ? "/data/app-lib/" + pkg + "-1" : "/data/app/" + pkg + "-1/lib/arm");
        Files.createDirectories(libDir);
        Files.createDirectories(apk.getParent());
        Files.copy(Paths.get(apkPath), apk);
        Files.setPosixFilePermissions(apk, PRIVATE);
        try (ZipFile zip = new ZipFile(apkPath)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                // Only armeabi-v7a libraries are copied, flattened to their file names.
                if (entry.getName().startsWith("lib/armeabi-v7a/")) {
                    Path lib = libDir.resolve(new File(entry.getName()).getName());
                    Files.copy(zip.getInputStream(entry), lib);
                    Files.setPosixFilePermissions(lib, PRIVATE);
                }
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // Renaming lets one APK stand for any package, such as this app's own package.
        info.packageName = pkg;
        info.applicationInfo.packageName = pkg;
        // These flags decide what getInstallState answers for the package.
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Creates the service that the app started and binds to it. */
    public static IBinder bind() {
        // Takes the intent the application started at launch off the started-services queue, so
        // one application can be bound only once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(SolidifyService.class, started).create().get().onBind(started);
    }

    /** Calls solidifyFile (FIRST_CALL_TRANSACTION) or solidifyPath (+ 1) as a client does; answers the reply. */
    public static int transact(IBinder binder, int code, String arg, int reboot) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Token, string, then int must match the order in which the service reads them.
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(arg);
        data.writeInt(reboot);
        binder.transact(code, data, reply, 0);
        // Rethrows an exception the service wrote into the reply, such as SecurityException or
        // UnsupportedOperationException.
        reply.readException();
        return reply.readInt();
    }

    /** Removes what the tests and the example put on the device. */
    public static void clean() throws Exception {
        for (String path : CREATED) {
            // Waits for each removal before the next starts.
            new ProcessBuilder("rm", "-rf", path).inheritIO().start().waitFor();
        }
    }
}

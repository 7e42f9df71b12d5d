package com.ralvivan.market.solidify;

import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: Robolectric starts the app, which starts SolidifyService; this binds to it and calls solidifyFile
 * and solidifyPath as a client would, on the stand-in device. Run by the README's command, with
 * -Dlabel (device label), -Dapk, -Dpkg, -Dreboot (0 or 1) and -Dinstalled (APKs that Android installed in
 * /data, comma-separated, may be empty).
 */
@RunWith(RobolectricTestRunner.class)
public class SolidifyExample {

    @Test
    public void run() throws Exception {
        StandInDevice.clean();
        StandInDevice.setLabel(System.getProperty("label"));
        // An empty or missing -Dinstalled splits to one empty string, which is skipped.
        for (String apk : System.getProperty("installed", "").split(",")) {
            if (!apk.isEmpty()) {
                // The package name is read from the APK, so each one is registered under its own
                // name.
                String pkg = RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageArchiveInfo(apk, 0).packageName;
                StandInDevice.install(pkg, apk, 0);
            }
        }
        int reboot = Integer.parseInt(System.getProperty("reboot", "0"));
        IBinder binder = StandInDevice.bind();
        // Both calls always run; solidifyPath does not depend on solidifyFile's answer.
        System.out.println("solidifyFile(" + System.getProperty("apk") + ") -> "
                + StandInDevice.transact(binder, IBinder.FIRST_CALL_TRANSACTION, System.getProperty("apk"), reboot));
        System.out.println("solidifyPath(" + System.getProperty("pkg") + ") -> "
                + StandInDevice.transact(binder, IBinder.FIRST_CALL_TRANSACTION + 1, System.getProperty("pkg"), reboot));
        // Prints the resulting system tree, mount record and reboot record; a missing record shows
        // as cat's error, merged into the output.
        Process device = new ProcessBuilder("sh", "-c", "ls -lR /system/app /system/priv-app /system/lib 2>/dev/null; echo mount:;"
                + " cat " + StandInDevice.MOUNT + "; echo reboots:; cat " + StandInDevice.REBOOT)
                .redirectErrorStream(true).start();
        System.out.print(new String(device.getInputStream().readAllBytes()));
    }
}

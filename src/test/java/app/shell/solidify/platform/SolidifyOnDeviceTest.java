package app.shell.solidify.platform;

import static com.ralvivan.market.solidify.StandInDevice.MOUNT;
import static com.ralvivan.market.solidify.StandInDevice.REBOOT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import app.shell.Installer;

import com.ralvivan.market.solidify.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

/**
 * solidifyFile and solidifyPath through the service's binder, on the stand-in device of each ST327 family.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SolidifyOnDeviceTest {
    private static final String PKG = "com.example.solidify.demo";
    /**
     * These codes match StandInDevice.transact, with solidifyFile first and solidifyPath next.
     */
    private static final int SOLIDIFY_FILE = IBinder.FIRST_CALL_TRANSACTION;
    private static final int SOLIDIFY_PATH = IBinder.FIRST_CALL_TRANSACTION + 1;

    /**
     * The label names each run. The formats take the folder and the target name, so ST-P006 with
     * app and com.example.solidify.demo gives
     * /system/app/com.example.solidify.demo/com.example.solidify.demo.apk. ST-4's library path has
     * no placeholders, so its extra arguments are ignored.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> families() {
        // label, the APK and the library in the system image: %1$s app or priv-app, %2$s the name
        return Arrays.asList(
                new Object[]{"ST-4", "/system/%s/%s.apk", "/system/lib/libdemo.so"},
                new Object[]{"ST-P006", "/system/%s/%2$s/%2$s.apk", "/system/%s/%2$s/lib/arm/libdemo.so"},
                new Object[]{"ST-P008", "/system/%s/%2$s/%2$s.apk", "/system/%s/%2$s/lib/arm/libdemo.so"});
    }

    private final String label;
    private final String apkFormat;
    private final String libFormat;
    private IBinder binder;

    public SolidifyOnDeviceTest(String label, String apkFormat, String libFormat) {
        this.label = label;
        this.apkFormat = apkFormat;
        this.libFormat = libFormat;
    }

    @Before
    public void setUp() throws Exception {
        // Cleaning first removes anything a failed earlier run left. setLabel also makes the
        // process forget its solidifier, so the new label is used.
        StandInDevice.clean();
        StandInDevice.setLabel(label);
        binder = StandInDevice.bind();
    }

    @After
    public void tearDown() throws Exception {
        StandInDevice.clean();
    }

    @Test
    public void solidifyFileCopiesTheApkAndItsLibraryAndReboots() throws Exception {
        assertEquals(1, StandInDevice.transact(binder, SOLIDIFY_FILE, "target/apk/demo-1.apk", 1));
        assertSolidified("app", PKG, "target/apk/demo-1.apk");
        assertEquals(Arrays.asList("reboot"), Files.readAllLines(REBOOT));
    }

    @Test
    public void solidifyFileTakesTheInstalledHigherVersion() throws Exception {
        // Version 2 is installed first, so solidifying the version 1 file copies the installed
        // version 2 instead.
        StandInDevice.install(PKG, "target/apk/demo-2.apk", 0);
        assertEquals(1, StandInDevice.transact(binder, SOLIDIFY_FILE, "target/apk/demo-1.apk", 0));
        assertSolidified("app", PKG, "target/apk/demo-2.apk");
    }

    @Test
    public void solidifyPathCopiesAnInstalledPackageWithoutReboot() throws Exception {
        StandInDevice.install(PKG, "target/apk/demo-1.apk", 0);
        assertEquals(1, StandInDevice.transact(binder, SOLIDIFY_PATH, PKG, 0));
        assertSolidified("app", PKG, "target/apk/demo-1.apk");
        assertFalse(Files.exists(REBOOT));
    }

    @Test
    public void solidifyPathCopiesAnUpdatedSystemApp() throws Exception {
        // An updated system app counts as installed in /data, so it is copied like any other.
        StandInDevice.install(PKG, "target/apk/demo-1.apk",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        StandInDevice.transact(binder, SOLIDIFY_PATH, PKG, 0);
        assertSolidified("app", PKG, "target/apk/demo-1.apk");
    }

    @Test
    public void solidifyPathCopiesNothingNotInstalledOrInTheSystemImage() throws Exception {
        // The reply is 1 both for a package that is not installed and for one already in the
        // system image, though neither copies anything.
        assertEquals(1, StandInDevice.transact(binder, SOLIDIFY_PATH, PKG, 0));
        StandInDevice.install(PKG, "target/apk/demo-1.apk", ApplicationInfo.FLAG_SYSTEM);
        assertEquals(1, StandInDevice.transact(binder, SOLIDIFY_PATH, PKG, 0));
        // setUp's clean removed /system/app and nothing recreated it, so its absence shows that
        // neither call copied.
        assertFalse(new File("/system/app").exists());
    }

    @Test
    public void thisAppAndTheEthernetManagerGoToPrivApp() throws Exception {
        // com.ralvivan.market.solidify is taken as this app's own package, so it goes to priv-app
        // as SenterMarket.
        StandInDevice.install("com.ralvivan.market.solidify", "target/apk/demo-1.apk", 0);
        StandInDevice.install("com.ralvivan.systemembeded", "target/apk/demo-2.apk", 0);
        StandInDevice.transact(binder, SOLIDIFY_PATH, "com.ralvivan.market.solidify", 0);
        StandInDevice.transact(binder, SOLIDIFY_PATH, "com.ralvivan.systemembeded", 0);
        assertSolidified("priv-app", "SenterMarket", "target/apk/demo-1.apk");
        assertSolidified("priv-app", "ethernetmanager", "target/apk/demo-2.apk");
    }

    /**
     * Calls Installer directly rather than through the binder, so the solidifier's own boolean
     * result is checked.
     */
    @Test
    public void solidifierAnswersTrueOnceTheApkIsCopied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Installer.solidifyApk(context, new File("target/apk/demo-1.apk")));
        StandInDevice.install(PKG, "target/apk/demo-2.apk", 0);
        assertTrue(Installer.solidifyPackage(context, PKG));
    }

    /** The APK (as the source) and its library are in the system image with mode 644; /system is ro again. */
    private void assertSolidified(String dir, String name, String srcApk) throws Exception {
        Path apk = Paths.get(String.format(apkFormat, dir, name));
        Path lib = Paths.get(String.format(libFormat, dir, name));
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(srcApk)), Files.readAllBytes(apk));
        // install gives files mode 600, so rw-r--r-- here shows the solidifier's chmod rather than
        // the source's mode.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk)));
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(lib)));
        // A single ro line is expected in the mount record after the copy.
        assertEquals(Arrays.asList("ro"), Files.readAllLines(MOUNT));
    }
}

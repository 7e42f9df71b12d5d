package app.shell.solidify.platform;

import app.shell.ShellCommands;

/**
 * Solidifier for ST327V3 and ST327V4: as for ST327A and ST327V2, but their ls lists the link count too.
 */
final class St327V3St327V4Solidifier extends St327ASt327V2Solidifier {

    /**
     * Only the lookup of the installed APK's folder differs, since ls here prints a link count
     * column.
     */
    @Override
    String getInstalledApkDirName(String pkgName) {
        return ShellCommands.getInstalledApkPathOS51Alt(pkgName);
    }
}

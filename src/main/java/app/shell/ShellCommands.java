package app.shell;

import app.shell.util.Logger;

import java.util.List;

/**
 * Shell Helper Commands.
 */
public final class ShellCommands {

	private static String tag = "Shell";

	/**
	 * restart system
	 */
	public static void reboot() {
		ShellExecutor.runShell("reboot");
	}

	/**
	 * mkdir whether exists or not.
	 */
	public static void makeDir(String filePath) {
		String cmd = "mkdir -p " + filePath;
		Logger.debug(tag, "mkdir-->" + cmd);
		ShellExecutor.runShell(cmd);
	}

	/**
	 * Copy recursively.
	 */
	public static void copyRecursive(String fileSrc, String fileTarget) {
		String cmd = "cp -R " + fileSrc + " " + fileTarget;
		Logger.debug(tag, "cp-->" + cmd);
		ShellExecutor.runShell(cmd);
	}

	/**
	 * change ugo's dirPath file
	 *
	 * @param dirPath       directory path, also prefixed to each matched file name
	 * @param fileSuffix    : glob expression indicating suffixes of files that to be
	 *                      performed chmod order
	 * @param authorization authorization in standard form(i.e 755)
	 */
	public static void chmodMatching(String dirPath, String fileSuffix,
									 String authorization) {
		// Only regular files pass grep ^-, and awk takes column seven of ls -l as the file name,
		// so this depends on that column layout.
		String cmd = "ls -l " + dirPath
				+ fileSuffix
				+ " |grep ^-| busybox awk '{ print \"" + dirPath + "\"$7}' | busybox xargs chmod "
				+ authorization;

		Logger.debug(tag, "chmod-->" + cmd);
		ShellExecutor.runShell(cmd);
	}

	/**
	 * change ugo's file or directory
	 *
	 * @param args the last of the cmd, arg should have the information
	 *             needed,such as authorization, file path, etc.
	 */
	public static void chmod(String... args) {
		// Each argument is followed by a space and nothing is quoted, so one argument may hold
		// several words: chmod("-R 755 /x") runs "chmod -R 755 /x ".
		StringBuilder sb = new StringBuilder();
		sb.append("chmod ");
		for (String arg : args) {
			sb.append(arg);
			sb.append(" ");
		}
		String cmd = sb.toString();

		Logger.debug(tag, "chmod-->" + cmd);
		ShellExecutor.runShell(cmd);
	}

	/**
	 * @return [node] [path]
	 */
	public static String getSystemMountNode() {
		// Only ext4 mounts of /system match, and only the first matching line is returned as "node
		// path".
		String cmd = "mount | busybox grep \"/system ext4\" | busybox awk '{ print $1 \" \" $2}'";
		Logger.debug(tag, "getSystemNodeAndSystem-->" + cmd);
		List<String> mountInfoLines = ShellExecutor.runShell(cmd);
		// runShell appends stderr lines after stdout lines, so an empty list means the command
		// printed nothing at all.
		if (mountInfoLines == null || mountInfoLines.size() <= 0) {
			String msg = "installToSystem: get mount info error!!!";
			Logger.error(tag, msg);
			throw new IllegalStateException(msg);
		}
		return mountInfoLines.get(0);
	}

	/**
	 * delete file or directory(supports shell globs).
	 */
	public static void removeRecursive(String filePath) {
		// filePath goes to the shell unquoted, so callers quote it when globbing or word splitting
		// must not happen.
		String cmd = "rm -rf " + filePath;
		Logger.debug(tag, "rm-->" + cmd);
		ShellExecutor.runShell(cmd);
	}

	/**
	 * Remount a partition with the given mode ("ro" or "rw").
	 */
	public static void remount(String partitionNode, String ro_or_rw) {
		String cmd = "mount -o remount," + ro_or_rw + " " + partitionNode;
		Logger.debug(tag, "remount-->" + cmd);
		ShellExecutor.runShell(cmd);
	}

	/**
	 * Get installed path, for OS44
	 */
	public static String getInstalledApkPathOS44(String packageName) {
		// Matches entries whose name contains packageName followed by '-', returns the first
		// match, and reads the name from column seven.
		String cmd = "ls -l  /data/app | grep \"" + packageName + "-\" | busybox awk '{print $7}'";
		Logger.debug(tag, "getInstalledApkPathOS44-->" + cmd);
		List<String> ret = ShellExecutor.runShell(cmd);
		if (ret == null || ret.size() <= 0) {
			String msg = "installToSystem: get installed Apk path failed!!!";
			Logger.error(tag, msg);
			throw new IllegalStateException(msg);
		}
		return ret.get(0);
	}

	/**
	 * Get installed path, for OS51
	 * <p>
	 * Reads the directory name from the sixth column of the listing.
	 */
	public static String getInstalledApkPathOS51(String packageName) {
		// Same lookup as the OS44 variant, except the name is read from column six.
		String cmd = "ls -l  /data/app | grep \"" + packageName + "-\" | busybox awk '{print $6}'";
		Logger.debug(tag, "getInstalledApkPathOS51-->" + cmd);
		List<String> ret = ShellExecutor.runShell(cmd);
		if (ret == null || ret.size() <= 0) {
			String msg = "installToSystem: get installed Apk path failed!!!";
			Logger.error(tag, msg);
			throw new IllegalStateException(msg);
		}
		return ret.get(0);
	}

	/**
	 * Alternative to getInstalledApkPathOS51() that reads the eighth column
	 * of the listing.
	 */
	public static String getInstalledApkPathOS51Alt(String packageName) {
		String cmd = "ls -l  /data/app | grep \"" + packageName + "-\" | busybox awk '{print $8}'";
		Logger.debug(tag, "getInstalledApkPathOS51-->" + cmd);
		List<String> ret = ShellExecutor.runShell(cmd);
		if (ret == null || ret.size() <= 0) {
			String msg = "installToSystem: get installed Apk path failed!!!";
			Logger.error(tag, msg);
			throw new IllegalStateException(msg);
		}
		return ret.get(0);
	}

}

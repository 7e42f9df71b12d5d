package app.shell;

import java.util.concurrent.Callable;

/**
 * Determines whether the current thread runs in debug mode
 */
final class ShellDebugFlag implements Callable<Boolean> {

	@Override
	public final Boolean call() {
		return isDebugThread();
	}

	/**
	 * Per-thread overrides apply only while the global flag is on; a thread without an override
	 * takes the global value.
	 */
	public static Boolean isDebugThread() {
		if (!ShellExecutor.debugEnabled) {
			return false;
		} else {
			// get current thread
			Boolean debug = ShellExecutor.debugThreads.get(Thread
					.currentThread());
			return (debug == null) ? ShellExecutor.debugEnabled : debug;
		}
	}
}

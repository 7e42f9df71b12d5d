/*
 * Runs one shell command per call through a launcher chosen by device model, and returns the
 * command's output as a list of lines. execShell builds a three-element argv, starts the process,
 * and gives stdout and stderr to two tasks on ShellThreadPool, each filling its own list. The
 * caller blocks until both tasks finish, then the streams are closed. Debug logging and timing
 * depend on ShellDebugFlag, which reads debugEnabled and the per-thread map debugThreads held
 * here.
 */
package app.shell;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.shell.util.Logger;

import com.ralvivan.device.detect.DeviceModelDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shell capability Wrapper.
 */
public final class ShellExecutor {
	/**
	 * log TAG
	 */
	private static String tag = "CommShell";

	/**
	 * debug flag
	 */
	static boolean debugEnabled = true;

	/**
	 * Per-thread debug flag overrides
	 */
	static ConcurrentHashMap<Thread, Boolean> debugThreads = new ConcurrentHashMap<Thread, Boolean>();

	/**
	 * Public entry used by ShellCommands; it returns an empty list rather than null when the
	 * process cannot be started.
	 */
	public static List<String> runShell(String command) {
		return execShell(command);
	}

	/**
	 * Run a shell command.
	 *
	 * @param cmd command
	 * @return List of output or error lines
	 */
	private static List<String> execShell(final String cmd) {
		/**
		 * if debugging is enabled for the current thread, then run in debug mode
		 */
		final Boolean debug = ShellDebugFlag.isDebugThread();

		if (debug) {
			Logger.info(tag, "postShellComm :" + cmd);
		}

		// The start time is taken only when debugging, so the elapsed time logged at the end is
		// measured from this point.
		final long startTime = (debug) ? SystemClock.elapsedRealtime() : 0;

		final AtomicReference<Handler> handlerRef = new AtomicReference<Handler>(
				null);
		/**
		 * support different platform
		 */
		String[] cmds = new String[3];
		// Detection runs on every call; a model not listed here throws IllegalStateException
		// before any process starts.
		switch (DeviceModelDetector.detectModel()) {
			case ST306B:
			case ST307:
			case ST317:
			case ST907:
				cmds[0] = "sh";
				cmds[1] = "-c";
				break;
			case ST327:
			case ST327A:
			case ST917:
			case ST917Os51WithSeiralportExpander:
			case ST908:
			case ST917Os51WithoutSeiralportExpander:
			case ST327V2:
			case ST327V3:
			case ST327V4:
				// These models run commands through this launcher, which gets a fresh random UUID
				// as its second argument and the command as its third.
				cmds[0] = "/system/bin/senteragent";
				cmds[1] = UUID.randomUUID().toString();
				break;
			default:
				throw new IllegalStateException();
		}
		// The whole command stays one argv element, so with sh -c the shell, not Runtime.exec,
		// interprets its pipes, globs and quotes.
		cmds[2] = cmd;

		/**
		 * make up message body
		 */
		final List<String> ret = new ArrayList<String>();

		/**
		 * each reader thread writes only to its own list
		 */
		final List<String> errorText = new ArrayList<String>();
		final List<String> processText = new ArrayList<String>();
		try {
			Process process = Runtime.getRuntime().exec(cmds);
			final BufferedReader stdout = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			final BufferedReader stderr = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));
			// Stdout and stderr are drained at the same time on separate pool threads; reading one
			// to its end while the other's pipe buffer fills could leave the child process
			// blocked.
			Future<?> pipeP = ShellThreadPool.submit(new Runnable() {
				@Override
				public final void run() {
					try {
						String line = null;
						while ((line = stdout.readLine()) != null) {
							if (debug) {
								Logger.info(tag, "postShellComm :" + cmd + ":"
										+ line);
							}
							Handler handler = handlerRef.get();
							if (handler != null) {
								Message message = new Message();
								message.what = 1;
								Bundle data = new Bundle();
								data.putString("Result", line);
								message.setData(data);
								handler.sendMessage(message);
							}
							// enqueue
							processText.add(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (debug) {
							Logger.error(tag, "postShellComm :" + cmd + ":"
									+ e.toString());
						}
					}
				}
			});

			Future<?> pipeE = ShellThreadPool.submit(new Runnable() {
				@Override
				public final void run() {
					try {
						String line = null;
						while ((line = stderr.readLine()) != null) {
							if (debug) {
								Logger.info(tag, "postShellComm :err:" + cmd
										+ ":" + line);
							}
							Handler handler = handlerRef.get();
							if (handler != null) {
								Message message = new Message();
								message.what = 1;
								Bundle data = new Bundle();
								data.putString("Result", line);
								message.setData(data);
								handler.sendMessage(message);
							}
							// enqueue
							errorText.add(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (debug) {
							Logger.error(tag, "postShellComm :err:" + cmd + ":"
									+ e.toString());
						}
					}
				}
			});
			// wait for both readers, retrying when interrupted and restoring the interrupt afterwards
			boolean interrupted = false;
			// An interrupt during pipeP.get retries that get; an interrupt during pipeE.get
			// restarts the loop, and pipeP.get then returns at once because that task is done.
			while (true) {
				try {
					pipeP.get();
				} catch (InterruptedException e) {
					interrupted = true;
					continue;
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				try {
					pipeE.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupted = true;
					continue;
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
				break;
			}
			// This runs only after both readers have returned, so closing the streams cannot cut a
			// reader off mid-line.
			stdout.close();
			stderr.close();
			process.getOutputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
			if (debug) {
				Logger.error(tag, "postShellComm :err:" + cmd + ":" + e);
			}
		}
		// makeup result
		ret.addAll(processText);
		ret.addAll(errorText);

		if (debug) {
			long endTime = SystemClock.elapsedRealtime();
			Logger.info(tag, "postShellComm :" + cmd + " completed:expensed "
					+ (endTime - startTime) + "ms");
		}
		return ret;
	}

}

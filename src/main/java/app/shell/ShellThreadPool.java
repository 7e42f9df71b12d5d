/*
 * Owns one cached thread pool whose threads run ShellExecutor's stream readers. A cached pool
 * starts a new thread whenever none is idle, so the two readers of a command never wait for each
 * other.
 */
package app.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread Pool
 */
final class ShellThreadPool {
	static private ExecutorService service = Executors
			.newCachedThreadPool(new ThreadFactory() {
				private final AtomicInteger poolNumber = new AtomicInteger(1);
				private final ThreadGroup group;
				private final AtomicInteger threadNumber = new AtomicInteger(1);
				private final String namePrefix;
				{
					SecurityManager s = System.getSecurityManager();
					group = (s != null) ? s.getThreadGroup() : Thread
							.currentThread().getThreadGroup();
					namePrefix = "commshell-pool-" + poolNumber.getAndIncrement() + "-thread-";
				}
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(group, r, namePrefix +
							threadNumber.getAndIncrement(), 0);
					// Daemon threads do not keep the process alive; names come out as
					// commshell-pool-1-thread-1, -2 and so on, because only one factory instance
					// exists.
					t.setDaemon(true);
					if (t.getPriority() != Thread.NORM_PRIORITY)
						t.setPriority(Thread.NORM_PRIORITY);
					return t;
				}
			});

	static Future<?> submit(Runnable runnable) {
		return service.submit(runnable);
	}
}

/*
 * Runs submitted tasks one at a time in submission order, on a thread pool that all instances
 * share. execute wraps each task so that the next one is scheduled when it finishes, even if it
 * throws. A null activeTask marks an idle instance that has to be started directly.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutor {

	private final static int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors(); // CPU数量
	private final static int CORE_POOL_SIZE = CPU_COUNT + 1; // 核心线程数
	private final static int MAX_POOL_SIZE = CPU_COUNT * 2 + 1; // 线程池最大容量
	private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingDeque<Runnable>(256);

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);
		public Thread newThread(Runnable r) {

			return new Thread(r, "Serial thread #" + threadCount.getAndIncrement());
		}

	};

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
			WORK_QUEUE, THREAD_FACTORY);

	private Runnable activeTask;
	private ArrayDeque<Runnable> pendingTasks = new ArrayDeque<Runnable>();


	public synchronized void execute(final Runnable task) {

		pendingTasks.offer(new Runnable() {

			public void run() {

				try {
					task.run();

				} finally {

					scheduleNext();
				}
			}
		});

		if (activeTask == null) {

			scheduleNext();
		}
	}

	private synchronized void scheduleNext() {

		// Leaves activeTask null when the queue is empty, so the next execute call restarts work;
		// one instance therefore never has more than one task in the pool.
		if ((activeTask = pendingTasks.poll()) != null) {

			EXECUTOR.execute(activeTask);
		}
	}
}

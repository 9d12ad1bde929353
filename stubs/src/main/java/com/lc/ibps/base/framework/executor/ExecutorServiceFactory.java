// Stand-in for the platform framework's executor factory (not part of this project).
package com.lc.ibps.base.framework.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.ttl.threadpool.TtlExecutors;

/**
 * 线程池工厂。
 * <p>
 * 池的线程是守护线程，空闲 30 秒后退出，所以不关闭的池也不会留下线程；队列无界，任务从不在调用线程上执行。
 */
public class ExecutorServiceFactory {

	private static final AtomicInteger POOL_SEQ = new AtomicInteger();

	private ExecutorServiceFactory() {
	}

	/** 定长线程池。 */
	public static ExecutorService createFixedExecutorService(CalculateThreadSize calculateThreadSize) {
		int size = Math.max(1, calculateThreadSize == null ? 1 : calculateThreadSize.getThreadSize());
		final int pool = POOL_SEQ.incrementAndGet();
		ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicInteger seq = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ibps-pool-" + pool + "-" + seq.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		};
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory);
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	/** 包装线程池，使 TransmittableThreadLocal 的值传到任务线程。 */
	public static ExecutorService getSharedExecutorService(ExecutorService executorService) {
		return TtlExecutors.getTtlExecutorService(executorService);
	}

}

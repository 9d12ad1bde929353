// Stand-in for the platform's disruptor engine: a background executor (not part of this project).
package com.lc.ibps.base.disruptor.engine;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import com.lc.ibps.base.disruptor.model.DisruptorModel;

/**
 * 异步执行事件的引擎：事件在后台线程上执行，日志上下文（MDC）按发布时恢复。
 */
public abstract class AbstractDisruptorEngine {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDisruptorEngine.class);

	private final ExecutorService executor;

	protected AbstractDisruptorEngine(String name, int threads) {
		AtomicInteger seq = new AtomicInteger();
		this.executor = Executors.newFixedThreadPool(threads, r -> {
			Thread thread = new Thread(r, name + "-" + seq.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});
	}

	/** 发布事件：在后台线程上执行 model 的函数。 */
	public <T> void publishEvent(DisruptorModel<T> model) {
		if (model == null || model.getExecution() == null) {
			return;
		}
		executor.execute(() -> {
			Map<String, String> previous = MDC.getCopyOfContextMap();
			try {
				if (model.getContext() != null) {
					MDC.setContextMap(model.getContext());
				}
				model.execute();
			} catch (Throwable e) {
				LOGGER.error("disruptor event failed: {}", e.getMessage(), e);
			} finally {
				if (previous == null) {
					MDC.clear();
				} else {
					MDC.setContextMap(previous);
				}
			}
		});
	}

	@PreDestroy
	public void shutdown() {
		executor.shutdown();
		try {
			executor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}

// Stand-in for the platform framework's multi-task executor (not part of this project).
package com.lc.ibps.base.framework.executor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多任务执行器：加任务、start 提交到线程池、waitForTasks 等全部完成、getResults 取各任务返回的异常（无异常为 null）。
 * 任务总在线程池的线程上执行，从不在调用线程上执行。clearTask 后可再次使用。
 */
public class MultiTaskExecutor {

	private static final Logger LOGGER = LoggerFactory.getLogger(MultiTaskExecutor.class);

	private final String name;
	private final ExecutorService executorService;

	private final List<String> keys = new ArrayList<String>();
	private final List<Callable<? extends Exception>> tasks = new ArrayList<Callable<? extends Exception>>();
	private final List<Future<? extends Exception>> futures = new ArrayList<Future<? extends Exception>>();
	private final Map<String, Exception> results = new LinkedHashMap<String, Exception>();
	private int submitted = 0;

	public MultiTaskExecutor(String name, ExecutorService executorService) {
		this.name = name;
		this.executorService = executorService;
	}

	public String getName() {
		return name;
	}

	/** 加一个任务；任务返回的异常（或抛出的异常）记在 key 下。 */
	public synchronized void addTask(String key, Callable<? extends Exception> task) {
		keys.add(key);
		tasks.add(task);
	}

	public synchronized boolean isNotEmpty() {
		return !tasks.isEmpty();
	}

	public synchronized boolean isEmpty() {
		return tasks.isEmpty();
	}

	/** 提交尚未提交的任务。 */
	public synchronized void start() {
		for (int i = submitted; i < tasks.size(); i++) {
			futures.add(executorService.submit(tasks.get(i)));
		}
		submitted = tasks.size();
	}

	/**
	 * 等已提交的任务全部结束。
	 *
	 * @return 全部正常结束且没有返回异常时为 true
	 */
	public boolean waitForTasks() {
		List<Future<? extends Exception>> waiting;
		List<String> waitingKeys;
		synchronized (this) {
			waiting = new ArrayList<Future<? extends Exception>>(futures);
			waitingKeys = new ArrayList<String>(keys.subList(0, futures.size()));
		}
		boolean success = true;
		for (int i = 0; i < waiting.size(); i++) {
			Exception result;
			try {
				result = waiting.get(i).get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				result = e;
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				result = cause instanceof Exception ? (Exception) cause : e;
			}
			if (result != null) {
				success = false;
			}
			synchronized (this) {
				String key = waitingKeys.get(i);
				// 同一个 key 的多个任务：保留异常
				if (result != null || !results.containsKey(key)) {
					results.put(key, result);
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("{}: {} task(s) finished, success={}", name, waiting.size(), success);
		}
		return success;
	}

	/** 各任务的结果：key → 返回或抛出的异常（正常为 null）。 */
	public synchronized Map<String, Exception> getResults() {
		return new LinkedHashMap<String, Exception>(results);
	}

	/** 清除任务与结果，以便再次使用。 */
	public synchronized void clearTask() {
		keys.clear();
		tasks.clear();
		futures.clear();
		results.clear();
		submitted = 0;
	}

}

// Stand-in for the platform's disruptor event model (not part of this project).
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

/**
 * 异步事件：要执行的函数、它的输入，以及发布线程的日志上下文（MDC）。
 */
public class DisruptorModel<T> {

	private Map<String, String> context;
	private Function<T, Void> execution;
	private T executionInput;

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public Function<T, Void> getExecution() {
		return execution;
	}

	public void setExecution(Function<T, Void> execution) {
		this.execution = execution;
	}

	public T getExecutionInput() {
		return executionInput;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}

	/** 在当前线程执行。 */
	public void execute() {
		if (execution != null) {
			execution.apply(executionInput);
		}
	}

}

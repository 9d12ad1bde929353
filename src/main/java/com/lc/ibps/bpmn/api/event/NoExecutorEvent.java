/*
 * Spring event whose source is a NoExecutorModel describing the task that got no executor.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 任务没有执行人事件。
 * 事件源（getSource）为 NoExecutorModel。
 */
public class NoExecutorEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public NoExecutorEvent(NoExecutorModel source) {
		super(source);
	}
}

/*
 * Spring event whose source is the BpmDelegateTask being completed; listeners cast getSource to
 * it.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 任务完成事件：引擎任务完成（离开节点）前发布。
 * 事件源（getSource）为 BpmDelegateTask。
 */
public class TaskCompleteEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public TaskCompleteEvent(BpmDelegateTask source) {
		super(source);
	}
}

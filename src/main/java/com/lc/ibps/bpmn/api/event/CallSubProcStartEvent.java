/*
 * Spring event whose source is the parent's BpmDelegateExecution at the call activity; listeners
 * cast getSource to it.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 外部子流程开始事件：调用活动节点开始、子流程启动前发布（父流程执行）。
 * 事件源（getSource）为 BpmDelegateExecution。
 */
public class CallSubProcStartEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public CallSubProcStartEvent(BpmDelegateExecution source) {
		super(source);
	}
}

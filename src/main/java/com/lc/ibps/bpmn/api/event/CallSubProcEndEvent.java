/*
 * Spring event whose source is the parent's BpmDelegateExecution; listeners cast getSource to that
 * type.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 外部子流程结束事件：子流程结束、调用活动节点完成时发布（父流程执行）。
 * 事件源（getSource）为 BpmDelegateExecution。
 */
public class CallSubProcEndEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public CallSubProcEndEvent(BpmDelegateExecution source) {
		super(source);
	}
}

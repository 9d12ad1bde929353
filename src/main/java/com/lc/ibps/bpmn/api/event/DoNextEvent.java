/*
 * Spring event whose source is a DoNextModel; listeners cast getSource to it.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 任务处理的前置、后置事件。
 * 事件源（getSource）为 DoNextModel。
 */
public class DoNextEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public DoNextEvent(DoNextModel source) {
		super(source);
	}
}

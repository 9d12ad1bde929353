/*
 * Spring event whose source is the NotifyTaskModel built for the notification; listeners cast
 * getSource to it.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 任务通知事件。
 * 事件源（getSource）为 NotifyTaskModel。
 */
public class TaskNotifyEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public TaskNotifyEvent(NotifyTaskModel source) {
		super(source);
	}
}

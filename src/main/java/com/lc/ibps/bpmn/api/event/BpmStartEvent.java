/*
 * Spring event whose source is the BpmStartModel given to the constructor; listeners cast
 * getSource back to it.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 流程启动的前置、后置事件。
 * 事件源（getSource）为 BpmStartModel。
 */
public class BpmStartEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public BpmStartEvent(BpmStartModel source) {
		super(source);
	}
}

/*
 * Serializable holder that ties one EventType to a mutable list of NotifyItem entries. The list
 * starts as an empty ArrayList, so addNotifyItem works on a new instance. setNotifyItemList
 * replaces the list outright, so setting null makes later appends throw NullPointerException.
 */
package com.lc.ibps.bpmn.plugin.task.tasknotify.def.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.constant.EventType;

/**
 * 一个事件的通知配置
 */
public class NotifyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private EventType eventType;
	private List<NotifyItem> notifyItemList = new ArrayList<NotifyItem>();

	public NotifyVo() {
	}

	public NotifyVo(EventType eventType) {
		this.eventType = eventType;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public List<NotifyItem> getNotifyItemList() {
		return notifyItemList;
	}

	public void setNotifyItemList(List<NotifyItem> notifyItemList) {
		this.notifyItemList = notifyItemList;
	}

	/**
	 * Appends to whichever list is current, with no null or duplicate check.
	 */
	public void addNotifyItem(NotifyItem item) {
		this.notifyItemList.add(item);
	}
}

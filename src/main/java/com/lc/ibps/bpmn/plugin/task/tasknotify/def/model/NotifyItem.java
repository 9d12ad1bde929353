/*
 * Holds one notification entry: the notification types as a comma-separated string and the
 * user-assignment rules that choose its recipients.
 */
package com.lc.ibps.bpmn.plugin.task.tasknotify.def.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;

/**
 * 一条通知：通知方式 + 接收人规则
 */
public class NotifyItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 通知方式，多个以逗号分隔（inner、mail、sms...） */
	private String messageTypes;
	/** 接收人规则 */
	private List<UserAssignRule> userAssignRules = new ArrayList<UserAssignRule>();

	public String getMessageTypes() {
		return messageTypes;
	}

	/**
	 * The string is not split or checked in this class.
	 */
	public void setMessageTypes(String messageTypes) {
		this.messageTypes = messageTypes;
	}

	public List<UserAssignRule> getUserAssignRules() {
		return userAssignRules;
	}

	/**
	 * Replaces the list reference. Null replaces the default empty list, so getUserAssignRules may
	 * then return null.
	 */
	public void setUserAssignRules(List<UserAssignRule> userAssignRules) {
		this.userAssignRules = userAssignRules;
	}
}

/*
 * Describes a message node as a plugin definition. It holds the notification types, a subject,
 * plain-text and HTML bodies, and the user-assignment rules for recipients. The rules have the
 * shape that UserAssignRuleQueryHelper.query and UserAssignRuleParser.handleMaps accept.
 */
package com.lc.ibps.bpmn.plugin.execution.message.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 消息节点插件定义：通知方式、接收人规则、内容
 */
public class MessagePluginDefine implements IBpmPluginDefine, Serializable {

	private static final long serialVersionUID = 1L;

	/** 通知方式，多个以逗号分隔 */
	private String messageTypes;
	/** 标题 */
	private String subject;
	/** 文本内容 */
	private String plainText;
	/** html 内容 */
	private String html;
	/** 接收人规则 */
	private List<UserAssignRule> userAssignRules = new ArrayList<UserAssignRule>();

	public String getMessageTypes() {
		return messageTypes;
	}

	/**
	 * messageTypes stays one comma-separated string, and this class does not split or check it.
	 */
	public void setMessageTypes(String messageTypes) {
		this.messageTypes = messageTypes;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public List<UserAssignRule> getUserAssignRules() {
		return userAssignRules;
	}

	public void setUserAssignRules(List<UserAssignRule> userAssignRules) {
		// Replaces the list reference. Passing null makes getUserAssignRules return null instead
		// of the default empty list.
		this.userAssignRules = userAssignRules;
	}
}

/*
 * Carries one user-data handover: who hands over, who receives, the notification types, the
 * tenant, and the records gathered for transfer, namely tasks, approval records, task changes and
 * agent settings. The type parameter T sets the type of the attached data field. The short
 * constructor fills only the ids, types and message types. Names, tenant, the current handover
 * type and its configuration, and every record list stay null until their setters run.
 */
package com.lc.ibps.bpmn.model.statistics.handover;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;

/**
 * 用户数据移交消息：移交人、接收人、通知方式及处理中的数据
 */
public class DefaultHandoverMessage<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 移交人ID */
	private String handoverId;
	/** 移交人名称 */
	private String handoverName;
	/** 移交人类型（employee/org/...） */
	private String handoverType;
	/** 接收人ID */
	private String recipientId;
	/** 接收人名称 */
	private String recipientName;
	/** 接收人类型 */
	private String recipientType;
	/** 通知方式，多个以逗号分隔 */
	private String messageTypes;
	/** 租户 */
	private String tenantId;
	/** 当前处理的移交类型 */
	private String type;
	/** 附加数据 */
	private T data;
	/** 当前处理的移交配置 */
	private BpmUserDataHandoverPo handover;
	/** 移交的任务 */
	private List<BpmTaskPo> tasks;
	/** 移交的审批记录 */
	private List<BpmApprovePo> approves;
	/** 移交的任务变更 */
	private List<BpmTaskChangePo> changes;
	/** 移交的代理 */
	private List<BpmAgentPo> agents;

	/**
	 * Leaves every field null; all state is then filled through setters.
	 */
	public DefaultHandoverMessage() {
	}

	/**
	 * Fills five fields; handoverName and recipientName are not derived from the ids and remain
	 * null until set.
	 */
	public DefaultHandoverMessage(String handoverId, String handoverType, String recipientId, String recipientType, String messageTypes) {
		this.handoverId = handoverId;
		this.handoverType = handoverType;
		this.recipientId = recipientId;
		this.recipientType = recipientType;
		this.messageTypes = messageTypes;
	}

	public String getHandoverId() {
		return handoverId;
	}

	public void setHandoverId(String handoverId) {
		this.handoverId = handoverId;
	}

	public String getHandoverName() {
		return handoverName;
	}

	public void setHandoverName(String handoverName) {
		this.handoverName = handoverName;
	}

	public String getHandoverType() {
		return handoverType;
	}

	public void setHandoverType(String handoverType) {
		this.handoverType = handoverType;
	}

	public String getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getRecipientType() {
		return recipientType;
	}

	public void setRecipientType(String recipientType) {
		this.recipientType = recipientType;
	}

	/**
	 * Several types share one string, comma-separated, such as "x,y" for two; splitting is left to
	 * whoever reads the message.
	 */
	public String getMessageTypes() {
		return messageTypes;
	}

	public void setMessageTypes(String messageTypes) {
		this.messageTypes = messageTypes;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Names the handover type being processed now; handover holds the configuration for that type.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Typed by T, so the compiler checks what is attached; its meaning is set by the code that
	 * fills it.
	 */
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public BpmUserDataHandoverPo getHandover() {
		return handover;
	}

	public void setHandover(BpmUserDataHandoverPo handover) {
		this.handover = handover;
	}

	/**
	 * Each record list starts as null, not empty, so readers must check for null before iterating.
	 */
	public List<BpmTaskPo> getTasks() {
		return tasks;
	}

	public void setTasks(List<BpmTaskPo> tasks) {
		this.tasks = tasks;
	}

	public List<BpmApprovePo> getApproves() {
		return approves;
	}

	public void setApproves(List<BpmApprovePo> approves) {
		this.approves = approves;
	}

	public List<BpmTaskChangePo> getChanges() {
		return changes;
	}

	public void setChanges(List<BpmTaskChangePo> changes) {
		this.changes = changes;
	}

	public List<BpmAgentPo> getAgents() {
		return agents;
	}

	public void setAgents(List<BpmAgentPo> agents) {
		this.agents = agents;
	}
}

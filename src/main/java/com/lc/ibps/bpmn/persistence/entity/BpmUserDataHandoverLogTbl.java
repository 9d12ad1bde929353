/*
 * Holds the seven columns of one handover log row as plain fields with getters and setters, with
 * the key and audit fields inherited from AbstractPo. BpmUserDataHandoverLogPo fills all seven at
 * once through its constructor.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：用户数据交接日志 BPM_USER_DATA_HANDOVER_LOG 表对象
 * 表：IBPS_BPM_USER_DATA_HANDOVER_LOG
 * 列：TYPE_, TYPE_NAME_, HANDOVER_ID_, HANDOVER_NAME_, RECIPIENT_ID_, RECIPIENT_NAME_, CONTENT_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmUserDataHandoverLogTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * type and typeName use the same names as the fields of BpmUserDataHandoverTbl. Nothing here
	 * links a log row to a handover configuration row.
	 */
	protected String type;
	protected String typeName;
	/**
	 * The handover and recipient sides each pair an ID with a display name. The names are stored
	 * as given, not looked up from the IDs.
	 */
	protected String handoverId;
	protected String handoverName;
	protected String recipientId;
	protected String recipientName;
	/**
	 * content holds the log text as one string, with no length or format check in this class.
	 */
	protected String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

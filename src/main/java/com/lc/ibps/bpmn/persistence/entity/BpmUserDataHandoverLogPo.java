/*
 * Represents one user-data handover log row. It adds only a convenience constructor to the
 * BpmUserDataHandoverLogTbl fields.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：用户数据交接日志 BPM_USER_DATA_HANDOVER_LOG 实体对象
 * </pre>
 */
public class BpmUserDataHandoverLogPo extends BpmUserDataHandoverLogTbl {

	private static final long serialVersionUID = 1L;

	public BpmUserDataHandoverLogPo() {
		super();
	}

	/**
	 * Fills the seven log columns and leaves the inherited id and audit fields unset. All seven
	 * arguments are Strings, so two swapped arguments still compile.
	 */
	public BpmUserDataHandoverLogPo(String type, String typeName, String handoverId, String handoverName, String recipientId, String recipientName, String content) {
		super();
		this.setType(type);
		this.setTypeName(typeName);
		this.setHandoverId(handoverId);
		this.setHandoverName(handoverName);
		this.setRecipientId(recipientId);
		this.setRecipientName(recipientName);
		this.setContent(content);
	}
}

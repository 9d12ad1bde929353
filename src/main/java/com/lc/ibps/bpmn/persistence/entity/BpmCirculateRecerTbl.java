/*
 * Holds one circulation-receiver row: a notify id, a receiver id, a read flag and a read time.
 * Each is a plain property with an unchecked setter.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：传阅接收人 IBPS_BPM_CIRCULATE_RECER 表对象
 * 表：IBPS_BPM_CIRCULATE_RECER
 * 列：NOTIFY_ID_, RECEIVER_ID_, IS_READ_, READ_TIME_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmCirculateRecerTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String notifyId;
	protected String receiverId;
	/**
	 * isRead is a String and readTime a Date. Nothing here sets one when the other changes, so the
	 * two can disagree or both be null.
	 */
	protected String isRead;
	protected Date readTime;

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}
}

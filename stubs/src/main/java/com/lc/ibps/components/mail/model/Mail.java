// Stand-in for the platform mail component's mail model (not part of this project).
package com.lc.ibps.components.mail.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 邮件。
 */
public class Mail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subject;
	private String receiverAddresses;
	private String content;
	private Date sendDate;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getReceiverAddresses() {
		return receiverAddresses;
	}

	public void setReceiverAddresses(String receiverAddresses) {
		this.receiverAddresses = receiverAddresses;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
}

// Stand-in for the platform message-queue module's content types (not part of this project).
package com.lc.ibps.cloud.mq.core.constants;

/**
 * 消息内容类型：站内消息和邮件用HTML，其余用纯文本。
 */
public enum ContentType {

	HTML,
	PLAIN;

	public static ContentType getByMessageType(String messageType) {
		if (MessageType.INNER.value().equalsIgnoreCase(messageType) || MessageType.MAIL.value().equalsIgnoreCase(messageType)) {
			return HTML;
		}
		return PLAIN;
	}
}

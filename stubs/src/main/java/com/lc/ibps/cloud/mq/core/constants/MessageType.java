// Stand-in for the platform message-queue module's message types (not part of this project).
package com.lc.ibps.cloud.mq.core.constants;

/**
 * 消息类型。
 */
public enum MessageType {

	INNER("inner", "站内消息"),
	MAIL("mail", "邮件"),
	SMS("sms", "短信"),
	WECHAT("wechat", "微信"),
	DINGTALK("dingtalk", "钉钉");

	private final String value;
	private final String text;

	MessageType(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String value() {
		return value;
	}

	public String getValue() {
		return value;
	}

	public String text() {
		return text;
	}
}

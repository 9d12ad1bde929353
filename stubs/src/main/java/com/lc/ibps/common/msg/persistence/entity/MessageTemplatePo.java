// Stand-in for the platform message module's template entity (not part of this project); table IBPS_MSG_TEMPLATE in stubs-schema.sql.
package com.lc.ibps.common.msg.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 消息模板：主题、纯文本和HTML内容，含 ${变量} 占位符。
 */
public class MessageTemplatePo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	private String typeKey;
	private String name;
	private String subject;
	private String plain;
	private String html;
	private String isDefault;

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPlain() {
		return plain;
	}

	public void setPlain(String plain) {
		this.plain = plain;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}

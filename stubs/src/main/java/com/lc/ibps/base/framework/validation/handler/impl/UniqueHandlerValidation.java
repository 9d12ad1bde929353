// Stand-in for the platform framework's unique (idempotency) validation setting (not part of this project).
package com.lc.ibps.base.framework.validation.handler.impl;

import java.io.Serializable;

/**
 * 唯一性校验的设置：键、类别、占用时长（毫秒，&lt;=0 表示直到处理结束）、提示。
 */
public class UniqueHandlerValidation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String type;
	private final Long timeout;
	private final String message;

	public UniqueHandlerValidation(String key, String type, Long timeout, String message) {
		this.key = key;
		this.type = type;
		this.timeout = timeout;
		this.message = message;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	public Long getTimeout() {
		return timeout;
	}

	public String getMessage() {
		return message;
	}

}

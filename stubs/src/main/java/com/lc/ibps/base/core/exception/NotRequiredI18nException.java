// Stand-in for the platform's exception whose message is already final, not an i18n key (base.core; not part of this project).
package com.lc.ibps.base.core.exception;

/**
 * 不需要国际化的异常：消息已是最终文本（通常来自远程服务的返回）。
 */
public class NotRequiredI18nException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotRequiredI18nException(Integer state, String message) {
		super(state, message);
	}

	public NotRequiredI18nException(Integer state, String message, Throwable cause) {
		super(state, message, cause);
	}
}

// Stand-in for the platform's base exception (base.core; not part of this project).
package com.lc.ibps.base.core.exception;

/**
 * 平台基础异常：带状态码（state）与消息参数。
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** 未指定状态码时的状态 */
	public static final int DEFAULT_STATE = 500;

	private final Integer state;
	private final Object[] args;

	public BaseException(Integer state, String message, Object... args) {
		super(message);
		this.state = state == null ? DEFAULT_STATE : state;
		this.args = args;
	}

	public BaseException(Integer state, String message, Throwable cause, Object... args) {
		super(message, cause);
		this.state = state == null ? DEFAULT_STATE : state;
		this.args = args;
	}

	public BaseException(Throwable cause) {
		super(cause == null ? null : (cause.getMessage() == null ? cause.toString() : cause.getMessage()), cause);
		this.state = cause instanceof BaseException ? ((BaseException) cause).getState() : DEFAULT_STATE;
		this.args = null;
	}

	public BaseException(String message) {
		super(message);
		this.state = DEFAULT_STATE;
		this.args = null;
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
		this.state = DEFAULT_STATE;
		this.args = null;
	}

	public Integer getState() {
		return state;
	}

	public Object[] getArgs() {
		return args;
	}
}

/*
 * Unchecked exception for a failure in a process pre- or post-handler, with the usual four
 * RuntimeException constructors.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * 执行流程前后置处理器出错。
 */
public class HandlerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HandlerException() {
		super();
	}

	public HandlerException(String message) {
		super(message);
	}

	public HandlerException(String message, Throwable cause) {
		super(message, cause);
	}

	public HandlerException(Throwable cause) {
		super(cause);
	}
}

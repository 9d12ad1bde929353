/*
 * Unchecked exception for a failure while starting a process, with the usual four RuntimeException
 * constructors.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * 启动流程出错。
 */
public class StartFlowException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StartFlowException() {
		super();
	}

	public StartFlowException(String message) {
		super(message);
	}

	public StartFlowException(String message, Throwable cause) {
		super(message, cause);
	}

	public StartFlowException(Throwable cause) {
		super(cause);
	}
}

/*
 * Unchecked exception for an action on a suspended process instance, with the usual four
 * RuntimeException constructors.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * 流程实例已挂起。
 */
public class SuspendException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SuspendException() {
		super();
	}

	public SuspendException(String message) {
		super(message);
	}

	public SuspendException(String message, Throwable cause) {
		super(message, cause);
	}

	public SuspendException(Throwable cause) {
		super(cause);
	}
}

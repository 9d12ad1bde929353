/*
 * Unchecked exception for a task that resolved to no executor, with the usual four
 * RuntimeException constructors.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * 任务没有执行人。
 */
public class NoTaskUserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoTaskUserException() {
		super();
	}

	public NoTaskUserException(String message) {
		super(message);
	}

	public NoTaskUserException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoTaskUserException(Throwable cause) {
		super(cause);
	}
}

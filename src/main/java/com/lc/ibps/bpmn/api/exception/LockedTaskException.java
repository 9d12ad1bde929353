/*
 * Unchecked exception for a task held by another user's lock, with the usual four RuntimeException
 * constructors.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * 任务已被其他用户锁定。
 */
public class LockedTaskException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LockedTaskException() {
		super();
	}

	public LockedTaskException(String message) {
		super(message);
	}

	public LockedTaskException(String message, Throwable cause) {
		super(message, cause);
	}

	public LockedTaskException(Throwable cause) {
		super(cause);
	}
}

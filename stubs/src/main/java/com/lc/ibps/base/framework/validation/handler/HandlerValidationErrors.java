// Stand-in for the platform framework's handler validation errors (not part of this project).
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理器校验的错误。
 */
public class HandlerValidationErrors {

	private final List<String> errors = new ArrayList<String>();

	public void addError(String error) {
		errors.add(error);
	}

	public boolean hasError() {
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		return errors;
	}

	@Override
	public String toString() {
		return errors.toString();
	}

}

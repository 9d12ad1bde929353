// Stand-in for the platform's operation-result message (base.core; not part of this project).
package com.lc.ibps.base.core.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 操作结果：成功/失败、消息与附带变量。
 */
public class ResultMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 1;
	public static final int FAIL = 0;

	private int result;
	private String message;
	private String cause;
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();

	public ResultMessage() {
	}

	public ResultMessage(int result, String message) {
		this.result = result;
		this.message = message;
	}

	public static ResultMessage getSuccess(String message) {
		return new ResultMessage(SUCCESS, message);
	}

	public static ResultMessage getFail(String message) {
		return new ResultMessage(FAIL, message);
	}

	public boolean isSuccess() {
		return result == SUCCESS;
	}

	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}

	public Object getVariable(String key) {
		return variables.get(key);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}
}

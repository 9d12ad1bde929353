// Stand-in for the platform cloud module's API result wrapper (not part of this project).
package com.lc.ibps.cloud.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务调用结果：状态、消息、原因、数据和附加变量。
 */
public class APIResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(APIResult.class);

	public static final int SUCCESS = 200;
	public static final int FAILURE = 500;

	private int state = SUCCESS;
	private String message = "成功";
	private String cause;
	private T data;
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();

	public APIResult() {
	}

	public APIResult(T data) {
		this.data = data;
	}

	public static <T> APIResult<T> success(T data) {
		return new APIResult<T>(data);
	}

	public static <T> APIResult<T> failure(int state, String cause) {
		APIResult<T> result = new APIResult<T>();
		result.setState(state);
		result.setMessage("失败");
		result.setCause(cause);
		return result;
	}

	/**
	 * 运行服务调用；抛出的运行时异常变为失败结果（如同远程服务返回的失败）。
	 */
	public static <T> APIResult<T> call(Supplier<APIResult<T>> supplier) {
		try {
			return supplier.get();
		} catch (RuntimeException e) {
			logger.error("service call failed: {}", e.getMessage(), e);
			return failure(FAILURE, e.getMessage() == null ? e.getClass().getName() : e.getMessage());
		}
	}

	public boolean isSuccess() {
		return state == SUCCESS;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public Object getVariable(String key) {
		return variables == null ? null : variables.get(key);
	}

	public APIResult<T> addVariable(String key, Object value) {
		if (variables == null) {
			variables = new LinkedHashMap<String, Object>();
		}
		variables.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return "APIResult[state=" + state + ", message=" + message + ", cause=" + cause + ", data=" + data + "]";
	}
}

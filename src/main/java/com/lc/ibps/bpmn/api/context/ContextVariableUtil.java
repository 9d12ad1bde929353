/*
 * Reads and writes engine execution variables through the engine's RuntimeService, which it looks
 * up from the application context on every call. Reads and removals return null or do nothing when
 * the ID is null or the engine reports the execution missing, while the set methods pass engine
 * errors through.
 */
package com.lc.ibps.bpmn.api.context;

import java.util.Map;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.RuntimeService;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 引擎执行变量的读写（非本地变量，值向上写到定义该变量的作用域，通常是流程实例）。
 * 参数 executionId 为引擎执行ID（或引擎实例ID）。
 */
public enum ContextVariableUtil {

	INSTANCE;

	private RuntimeService runtimeService() {
		RuntimeService service = AppUtil.getBean(RuntimeService.class);
		// Fails fast with a clear message when no RuntimeService bean is registered, instead of
		// throwing a NullPointerException later.
		if (service == null) {
			throw new IllegalStateException("RuntimeService bean not found");
		}
		return service;
	}

	public void setVariable(String executionId, String name, Object value) {
		runtimeService().setVariable(executionId, name, value);
	}

	public void setVariables(String executionId, Map<String, ? extends Object> variables) {
		runtimeService().setVariables(executionId, variables);
	}

	/**
	 * 取执行变量；执行不存在时返回null。
	 */
	public Object getVariable(String executionId, String name) {
		// A null ID returns null without calling the engine; an ActivitiObjectNotFoundException,
		// thrown for a missing execution, also becomes null.
		if (executionId == null) {
			return null;
		}
		try {
			return runtimeService().getVariable(executionId, name);
		} catch (ActivitiObjectNotFoundException e) {
			return null;
		}
	}

	/**
	 * 删除执行变量；执行不存在时忽略。
	 */
	public void removeVariable(String executionId, String name) {
		// Like getVariable, a null ID or an execution the engine cannot find is silently ignored.
		if (executionId == null) {
			return;
		}
		try {
			runtimeService().removeVariable(executionId, name);
		} catch (ActivitiObjectNotFoundException e) {
			// 执行已结束
		}
	}
}

/*
 * Access to the variables of one process scope: reads can see outer scopes, and values can be set
 * or removed one name at a time or in batches.
 */
package com.lc.ibps.bpmn.api.model.delegate;

import java.util.Collection;
import java.util.Map;

/**
 * 流程变量的访问（对应引擎的 VariableScope）。
 */
public interface BpmVariable {

	boolean hasVariable(String name);

	Object getVariable(String name);

	/** 所有可见变量（含上级作用域） */
	Map<String, Object> getVariables();

	void setVariable(String name, Object value);

	void setVariables(Map<String, ? extends Object> variables);

	void removeVariable(String name);

	void removeVariables(Collection<String> names);
}

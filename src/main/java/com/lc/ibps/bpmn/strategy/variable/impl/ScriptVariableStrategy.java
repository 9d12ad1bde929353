/*
 * Resolves a variable value by running it as a Groovy script against the process variables. The
 * script text arrives in value, is evaluated with the variables map as its bindings, and the
 * script's result replaces it; script failures surface as a BaseException.
 */
package com.lc.ibps.bpmn.strategy.variable.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.strategy.variable.VariableStrategy;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Groovy脚本变量策略
 * 
 */
@Service
public class ScriptVariableStrategy implements VariableStrategy {

	/**
	 * Set through the setter below; while it is null, execute returns the script text unevaluated.
	 */
	protected GroovyScriptEngine groovyEngine;

    @Autowired
	public void setGroovyEngine(GroovyScriptEngine groovyEngine) {
		this.groovyEngine = groovyEngine;
	}

	/**
	 * Groovy脚本变量值
	 * 脚本获取变量集合时，可通过variables取值。
	 * 
	 * 参数说明：
	 * @param boInstDataMap 业务模型数据
	 * @param bpmVariables 从BO定义获取的变量
	 * @param variables 流程变量
	 * @param delegate 代理变量
	 * @param targetFieldType 目标字段类型
	 * @param sourceType 原始字段类型
	 * @param value 源变量值
	 * @param sourceFmt 源字段日期格式化类型
	 */
	@Override
	public Object execute(Map<String, DataObjectModel> boInstDataMap, Map<String, Object> bpmVariables, Map<String, Object> variables, BpmVariable delegate, String targetFieldType, String sourceType, Object value, String sourceFmt) {
		// Null or empty input is returned as is, so no script is run for a blank value.
		if (BeanUtils.isEmpty(value)) {
			return value;
		}

		try {
			if(BeanUtils.isNotEmpty(groovyEngine)){
				// Only the process variables map is passed to the script; boInstDataMap,
				// bpmVariables and delegate are not visible to it.
				value = groovyEngine.executeObject(value.toString(), variables);
			}
		} catch (Exception e) {
			// The assignment above did not happen, so value here is still the original script
			// text, which the message reports beside the cause's message.
			throw new BaseException(
				StateEnum.ERROR_GROOVY_SCRIPT_EXCEPTION.getCode(),
				String.format(StateEnum.ERROR_GROOVY_SCRIPT_EXCEPTION.getText(), value, e.getMessage()),e,
				new Object[] { value, e.getMessage() }
			);
		}
		return value;
	}
}

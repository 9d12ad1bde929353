/*
 * Turns Activiti engine exceptions into localized messages for the SPI exception framework, and
 * getClassName reports ActivitiException as the handled type. Each analysis method casts its
 * argument to ActivitiException, matches the engine message by prefix or substring, extracts an
 * identifier or script fragment, and formats an I18nUtil message keyed "state." plus a StateEnum
 * code. The Exception overloads recognise gateway, suspension-state and 255-character-name
 * messages. The Throwable overloads recognise gateway and script-evaluation messages. The
 * WithState variants also return the code in a Pair, and text that matches nothing is passed
 * through unchanged.
 */
package com.lc.ibps.bpmn.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;

import org.activiti.engine.ActivitiException;
import org.springframework.data.util.Pair;

/***
 * 流程执行异常<br>
 *
 */
public class SpiExceptionServiceActivitiException extends AbstractSpiExceptionService {

	/**
	 * Compared with startsWith against the engine message, as is the inclusive-gateway prefix
	 * below.
	 */
	private static String ERROR_EXCLUSIVE_GATEWAY = "No outgoing sequence flow of the exclusive gateway";

	// ERROR INFORMATION
	// No outgoing sequence flow of the inclusive gateway 'xxx' could be selected
	// for continuing the process
	private static String ERROR_INCLUSIVE_GATEWAY = "No outgoing sequence flow of the inclusive gateway";

	@Override
	public String getClassName() {
		return ActivitiException.class.getName();
	}

	@Override
	public String doAnalysis(Exception exception) {
		StringBuilder message = new StringBuilder();
		// Assumes the argument is an ActivitiException with a non-null message; the cast and the
		// startsWith calls rely on both.
		ActivitiException cause = (ActivitiException) exception;
		String error = cause.getMessage();
		if (error.startsWith(ERROR_EXCLUSIVE_GATEWAY) || error.startsWith(ERROR_INCLUSIVE_GATEWAY)) {
			// Takes the first single-quoted token that starts with a letter or underscore, with
			// the quotes kept; for example, "gateway 'gw_1' could" yields "'gw_1'".
			String gatewayId = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
			message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_GATEWAY_EXECUTABLE_WITHOUT_OPTIONAL_PATH.getCode(), gatewayId));
		} else if(error.startsWith("Cannot set suspension state 'suspended'")){
			// Takes the first bracketed group that contains no inner brackets, with the brackets
			// kept, and passes it as the message argument.
			String gatewayId = ReUtil.get("\\[[^\\[\\]]+\\]", error, 0);
			message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getCode(), gatewayId));
		} else if(error.startsWith("Cannot set suspension state 'active' for ProcessDefinitionEntity")){
			String gatewayId = ReUtil.get("\\[[^\\[\\]]+\\]", error, 0);
			message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getCode(), gatewayId));
		} else if(error.contains("The name of the process definition must not contain more than 255 characters")) {
			// The message argument is the literal column name "NAME_", not a value taken from the
			// error text.
			message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME.getCode(), "NAME_"));
		} else {
			// An unrecognised message is returned unchanged as the engine produced it.
			message.append(exception.getMessage());
		}
		return message.toString();
	}

	@Override
	public String doAnalysis(Throwable throwable) {
		StringBuilder message = new StringBuilder();
		ActivitiException cause = (ActivitiException) throwable;
		String error = cause.getMessage();
		if (error.startsWith(ERROR_EXCLUSIVE_GATEWAY) || error.startsWith(ERROR_INCLUSIVE_GATEWAY)) {
			String gatewayId = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
			message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_GATEWAY_EXECUTABLE_WITHOUT_OPTIONAL_PATH.getCode(), gatewayId));
		} else if (error.contains("problem evaluating script:")) {
			// Only the text after the marker is kept as the message argument; everything before it
			// is dropped.
			int idx = error.indexOf("problem evaluating script:");
			error = error.substring(idx + "problem evaluating script:".length());
			message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_ACTIVITI_GROOVY.getCode(), error));
		} else {
			message.append(throwable.getMessage());
		}
		return message.toString();
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Exception exception) {
		StringBuilder message = new StringBuilder();
		ActivitiException cause = (ActivitiException) exception;
		// 500 is the default; the 255-character branch never reassigns it, so that case returns
		// 500.
		int state = 500;
		String error = cause.getMessage();
		if (error.startsWith(ERROR_EXCLUSIVE_GATEWAY) || error.startsWith(ERROR_INCLUSIVE_GATEWAY)) {
			String gatewayId = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
			state = StateEnum.EXCEPTION_SPI_GATEWAY_EXECUTABLE_WITHOUT_OPTIONAL_PATH.getCode();
			message.append(I18nUtil.getMessage("state." + state, gatewayId));
		} else if(error.startsWith("Cannot set suspension state 'suspended' for ProcessDefinitionEntity")){
			String gatewayId = ReUtil.get("\\[[^\\[\\]]+\\]", error, 0);
			state = StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getCode();
			message.append(I18nUtil.getMessage("state." + state, gatewayId));
		} else if(error.startsWith("Cannot set suspension state 'active' for ProcessDefinitionEntity")){
			String gatewayId = ReUtil.get("\\[[^\\[\\]]+\\]", error, 0);
			state = StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getCode();
			message.append(I18nUtil.getMessage("state." + state, gatewayId));
		} else if(error.contains("The name of the process definition must not contain more than 255 characters")) {
			message.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME.getCode(), "NAME_"));
		} else {
			message.append(exception.getMessage());
			// Unmatched messages keep their original text but get the generic Activiti-exception
			// code.
			state = StateEnum.EXCEPTION_SPI_BASE_SERVICE_ACTIVITI_EXCEPTION.getCode();
		}
		return Pair.of(state, message.toString());
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Throwable throwable) {
		StringBuilder message = new StringBuilder();
		ActivitiException cause = (ActivitiException) throwable;
		int state = 500;
		String error = cause.getMessage();
		if (error.startsWith(ERROR_EXCLUSIVE_GATEWAY) || error.startsWith(ERROR_INCLUSIVE_GATEWAY)) {
			String gatewayId = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
			state = StateEnum.EXCEPTION_SPI_GATEWAY_EXECUTABLE_WITHOUT_OPTIONAL_PATH.getCode();
			message.append(I18nUtil.getMessage("state." + state, gatewayId));
		} else if (error.contains("problem evaluating script:")) {
			state = StateEnum.EXCEPTION_SPI_EXCEPTION_ACTIVITI_GROOVY.getCode();
			int idx = error.indexOf("problem evaluating script:");
			error = error.substring(idx + "problem evaluating script:".length());
			message.append(I18nUtil.getMessage("state." + state, error));
		} else if (error.contains("condition script returns null:")) {
			state = StateEnum.EXCEPTION_SPI_ACTIVITI_CONDITION_SCRIPT_RETURNS_NULL.getCode();
			int idx = error.indexOf("condition script returns null:");
			error = error.substring(idx + "condition script returns null:".length());
			message.append(I18nUtil.getMessage("state." + state, error));
		} else if (error.contains("condition script returns non-Boolean:")) {
			//这一块走出来的内容，优化显示
			// condition script returns non-Boolean: zzz(java.lang.String) , class: java.lang.String, endNode:com.lc.ibps.bpmn.model.setting.BpmDefineNode@1b3ce29c[...]
			state = StateEnum.EXCEPTION_SPI_ACTIVITI_CONDITION_SCRIPT_RETURNS_NON_BOOLEAN.getCode();
			int idx = error.indexOf("condition script returns non-Boolean:");
			error = error.substring(idx + "condition script returns non-Boolean:".length());
			// Uses the first "(" and first ")" after the marker. For " zzz(java.lang.String) ,
			// class: ..." contentType is "java.lang.String" and scriptContent is " zzz , class:
			// ...".
			String contentType = error.substring(error.indexOf("(")+1, error.indexOf(")"));
			String scriptContent = error.replace("(" + contentType + ")", "");
			// Unlike the other branches, this message gets two arguments: the script text and then
			// its result type.
			message.append(I18nUtil.getMessage("state." + state, scriptContent, contentType));
		} else {
			message.append(throwable.getMessage());
			state = StateEnum.EXCEPTION_SPI_BASE_SERVICE_ACTIVITI_EXCEPTION.getCode();
		}
		return Pair.of(state, message.toString());
	}

}

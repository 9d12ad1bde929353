/*
 * A button configured on a node, held as a mutable bean whose identity is its alias alone. equals
 * and hashCode compare only the alias, so two buttons for the same action but with different
 * names, scripts or prompts count as one in sets, map keys and contains checks, such as the node's
 * button list. Flag-like settings are "Y"/"N" strings whose defaults come from the field
 * initialisers.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 节点按钮。alias 为动作名（如 agree、reject），两个按钮 alias 相同即视为同一按钮。
 */
public class Button implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 按钮名称 */
	private String name;
	/** 按钮别名（动作名） */
	private String alias;
	/** 别名的显示名称（国际化后） */
	private String aliasName;
	/** 按钮代码 */
	private String code;
	/** 是否支持前后置脚本 */
	private boolean supportScript = false;
	/** 前置脚本 */
	private String beforeScript;
	/** 后置脚本 */
	private String afterScript;
	/** 自定义弹层 Y/N */
	private String customPrompt = "N";
	/** 提示消息 */
	private String promptMessage;
	/** 审批模式 */
	private String approveMode = "orig";
	/** 是否启用操作次数 Y/N */
	private String enableOperationTimes = "N";
	/** 操作次数 */
	private Integer operationTimes = 0;
	/** 表单校验 Y/N */
	private String formValidate = "Y";
	/** 是否必须填写意见 Y/N */
	private String opinionRequired = "N";

	public Button() {
	}

	/**
	 * All fields other than these two keep their defaults, for example customPrompt "N",
	 * approveMode "orig", operationTimes 0 and formValidate "Y".
	 */
	public Button(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	/**
	 * Every argument overwrites its default, including a null. code, both scripts and
	 * opinionRequired are not parameters here, so they stay null, null, null and "N".
	 */
	public Button(String name, String alias, String aliasName, boolean supportScript, String customPrompt,
			String promptMessage, String approveMode, String enableOperationTimes, Integer operationTimes,
			String formValidate) {
		this.name = name;
		this.alias = alias;
		this.aliasName = aliasName;
		this.supportScript = supportScript;
		this.customPrompt = customPrompt;
		this.promptMessage = promptMessage;
		this.approveMode = approveMode;
		this.enableOperationTimes = enableOperationTimes;
		this.operationTimes = operationTimes;
		this.formValidate = formValidate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * The hash depends on the alias, so changing it while the button sits in a HashSet or is used
	 * as a HashMap key can make later lookups miss it.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isSupportScript() {
		return supportScript;
	}

	public void setSupportScript(boolean supportScript) {
		this.supportScript = supportScript;
	}

	public String getBeforeScript() {
		return beforeScript;
	}

	public void setBeforeScript(String beforeScript) {
		this.beforeScript = beforeScript;
	}

	public String getAfterScript() {
		return afterScript;
	}

	public void setAfterScript(String afterScript) {
		this.afterScript = afterScript;
	}

	public String getCustomPrompt() {
		return customPrompt;
	}

	public void setCustomPrompt(String customPrompt) {
		this.customPrompt = customPrompt;
	}

	public String getPromptMessage() {
		return promptMessage;
	}

	public void setPromptMessage(String promptMessage) {
		this.promptMessage = promptMessage;
	}

	public String getApproveMode() {
		return approveMode;
	}

	public void setApproveMode(String approveMode) {
		this.approveMode = approveMode;
	}

	public String getEnableOperationTimes() {
		return enableOperationTimes;
	}

	public void setEnableOperationTimes(String enableOperationTimes) {
		this.enableOperationTimes = enableOperationTimes;
	}

	public Integer getOperationTimes() {
		return operationTimes;
	}

	public void setOperationTimes(Integer operationTimes) {
		this.operationTimes = operationTimes;
	}

	public String getFormValidate() {
		return formValidate;
	}

	public void setFormValidate(String formValidate) {
		this.formValidate = formValidate;
	}

	public String getOpinionRequired() {
		return opinionRequired;
	}

	public void setOpinionRequired(String opinionRequired) {
		this.opinionRequired = opinionRequired;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Using instanceof lets a subclass instance equal a plain Button that has the same alias.
		if (!(obj instanceof Button)) {
			return false;
		}
		String other = ((Button) obj).alias;
		// Two null aliases count as equal, so any two buttons built with the no-argument
		// constructor are equal.
		return alias == null ? other == null : alias.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal aliases give equal hashes, and a null alias gives 0.
		return alias == null ? 0 : alias.hashCode();
	}

	@Override
	public String toString() {
		return "Button[" + alias + "]";
	}
}

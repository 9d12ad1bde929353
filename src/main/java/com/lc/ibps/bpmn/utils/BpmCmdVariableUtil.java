package com.lc.ibps.bpmn.utils;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;

/**
 * 命令中与业务数据保存相关的变量
 */
public class BpmCmdVariableUtil {

	/** 是否保存业务数据（BpmDoNextServiceImpl 读取），默认保存 */
	public static final String IS_SAVE_BUSINESS_DATA = "isSaveBusinessData_";
	/** 业务数据保存模式：add / update */
	public static final String SAVE_BUSINESS_DATA_MODE = "saveBusinessDataMode_";

	private BpmCmdVariableUtil() {
	}

	public static void setIsSaveBusinessData(BaseActionCmd cmd, boolean isSave) {
		cmd.addVariable(IS_SAVE_BUSINESS_DATA, isSave);
	}

	public static void setSaveBusinessDataMode(BaseActionCmd cmd, String mode) {
		cmd.addVariable(SAVE_BUSINESS_DATA_MODE, mode);
	}
}

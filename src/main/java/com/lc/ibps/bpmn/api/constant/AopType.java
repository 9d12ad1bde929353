package com.lc.ibps.bpmn.api.constant;

/**
 * 切面类型：前置、后置。
 */
public enum AopType {
	/** 前置 */
	PREV,
	/** 后置 */
	POST
}

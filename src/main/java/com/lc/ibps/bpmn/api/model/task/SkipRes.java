/*
 * Result of deciding whether a task is skipped: a flag plus a type code. For each of three skip
 * reasons there is a code and a matching display opinion.
 */
package com.lc.ibps.bpmn.api.model.task;

import java.io.Serializable;

/**
 * 任务跳过结果。
 */
public class SkipRes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 第一个节点跳过 */
	public static final String SKIP_FIRST = "skipFirst";
	/** 执行人为空跳过 */
	public static final String SKIP_EMPTY_USER = "skipEmptyUser";
	/** 与上一执行人相同跳过 */
	public static final String SKIP_SAME_USER = "skipSameUser";

	public static final String SKIP_FIRST_OPINION = "第一个节点跳过";
	public static final String SKIP_EMPTY_USER_OPINION = "执行人为空跳过";
	public static final String SKIP_SAME_USER_OPINION = "执行人与上一节点相同跳过";

	private boolean skipTask = false;
	private String skipType;

	/**
	 * Defaults to not skipped, with a null type.
	 */
	public SkipRes() {
	}

	/**
	 * skipType is meant to be one of the SKIP_ codes, but the constructor accepts any string.
	 */
	public SkipRes(boolean skipTask, String skipType) {
		this.skipTask = skipTask;
		this.skipType = skipType;
	}

	public boolean isSkipTask() {
		return skipTask;
	}

	public void setSkipTask(boolean skipTask) {
		this.skipTask = skipTask;
	}

	public String getSkipType() {
		return skipType;
	}

	public void setSkipType(String skipType) {
		this.skipType = skipType;
	}
}

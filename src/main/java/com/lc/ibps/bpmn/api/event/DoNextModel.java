/*
 * Carries the task finish command, an AopType and the engine task to listeners of DoNextEvent.
 * Each field can be set through the constructor or a setter, so any of them may be null; the
 * delegate field's own comment already allows null.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 任务处理前后置事件的数据。
 */
public class DoNextModel {

	private TaskFinishCmd taskFinishCmd;
	/**
	 * Set by whoever publishes the event; listeners can read it to tell which of the two phases
	 * fired.
	 */
	private AopType aopType;
	/** 引擎任务（可能为null） */
	private BpmDelegateTask delegate;

	public DoNextModel() {
	}

	public DoNextModel(TaskFinishCmd taskFinishCmd, AopType aopType, BpmDelegateTask delegate) {
		this.taskFinishCmd = taskFinishCmd;
		this.aopType = aopType;
		this.delegate = delegate;
	}

	public TaskFinishCmd getTaskFinishCmd() {
		return taskFinishCmd;
	}

	public void setTaskFinishCmd(TaskFinishCmd taskFinishCmd) {
		this.taskFinishCmd = taskFinishCmd;
	}

	public AopType getAopType() {
		return aopType;
	}

	public void setAopType(AopType aopType) {
		this.aopType = aopType;
	}

	public BpmDelegateTask getDelegate() {
		return delegate;
	}

	public void setDelegate(BpmDelegateTask delegate) {
		this.delegate = delegate;
	}
}

/*
 * Plain command object for starting a process instance, holding procDefId, flowKey, bpmnDefId and
 * subject alongside whatever BaseActionCmd carries; callers fill it through the setters or the
 * flowKey constructor.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;

/**
 * 启动流程命令。
 */
public class IbpsProcInstCmd extends BaseActionCmd implements ProcInstCmd {

	private String procDefId;
	private String flowKey;
	private String bpmnDefId;
	private String subject;

	public IbpsProcInstCmd() {
		super();
	}

	public IbpsProcInstCmd(String flowKey) {
		// Chaining to this() makes the base constructor run before flowKey is stored.
		this();
		this.flowKey = flowKey;
	}

	@Override
	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	@Override
	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	@Override
	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}

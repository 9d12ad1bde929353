/*
 * Carries the process instance, the action command and an AopType to listeners of BpmStartEvent;
 * listeners can read the AopType to tell which phase fired.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程启动前后置事件的数据。
 */
public class BpmStartModel {

	private IBpmProcInst procInst;
	private ActionCmd actionCmd;
	private AopType aopType;

	public BpmStartModel() {
	}

	public BpmStartModel(IBpmProcInst procInst, ActionCmd actionCmd, AopType aopType) {
		this.procInst = procInst;
		this.actionCmd = actionCmd;
		this.aopType = aopType;
	}

	public IBpmProcInst getProcInst() {
		return procInst;
	}

	public void setProcInst(IBpmProcInst procInst) {
		this.procInst = procInst;
	}

	public ActionCmd getActionCmd() {
		return actionCmd;
	}

	public void setActionCmd(ActionCmd actionCmd) {
		this.actionCmd = actionCmd;
	}

	public AopType getAopType() {
		return aopType;
	}

	public void setAopType(AopType aopType) {
		this.aopType = aopType;
	}
}

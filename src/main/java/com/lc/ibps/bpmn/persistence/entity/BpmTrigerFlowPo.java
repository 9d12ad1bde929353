/*
 * Combines the BpmTrigerFlowTbl columns with the parameter rows that belong to the trigger and a
 * delBeforeSave flag. The object is exposed to the engine through ITrigerFlow.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.node.ITrigerFlow;
import java.util.List;

/**
 * <pre>
 * 描述：流程触发配置 IBPS_BPM_TRIGER_FLOW 实体对象
 * </pre>
 */
public class BpmTrigerFlowPo extends BpmTrigerFlowTbl implements ITrigerFlow {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The list is stored as given, not copied.
	 */
	private List<BpmTrigerParamPo> bpmTrigerParamPoList;
	/**
	 * Starts false, as every unset boolean field does. The object itself never reads it.
	 */
	private boolean delBeforeSave;

	public BpmTrigerFlowPo() {
		super();
	}

	public List<BpmTrigerParamPo> getBpmTrigerParamPoList() {
		return bpmTrigerParamPoList;
	}

	public void setBpmTrigerParamPoList(List<BpmTrigerParamPo> bpmTrigerParamPoList) {
		this.bpmTrigerParamPoList = bpmTrigerParamPoList;
	}

	public boolean isDelBeforeSave() {
		return delBeforeSave;
	}

	public void setDelBeforeSave(boolean delBeforeSave) {
		this.delBeforeSave = delBeforeSave;
	}
}

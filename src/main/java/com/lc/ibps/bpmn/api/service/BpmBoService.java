package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程业务对象服务。
 *
 */
public interface BpmBoService {

	/**
	 * 流程实例的业务数据。
	 *
	 * @param instance 流程实例
	 * @return 业务数据，没有时为空
	 */
	DataObjectModel getDataObjectModelByInst(IBpmProcInst instance);

	/**
	 * 流程定义的业务对象（空数据）。
	 *
	 * @param defId 流程定义ID
	 * @return 业务数据，没有时为空
	 */
	DataObjectModel getDataObjectModelByDefId(String defId);

}

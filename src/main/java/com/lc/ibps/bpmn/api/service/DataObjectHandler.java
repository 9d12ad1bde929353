package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程业务数据保存处理器。
 *
 */
public interface DataObjectHandler {

	/**
	 * 保存前处理业务数据（如按流程实例补充字段）。
	 *
	 * @param instance 流程实例
	 * @param dataObject 业务数据
	 */
	void handSaveData(IBpmProcInst instance, DataObjectModel dataObject);

}

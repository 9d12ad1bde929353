package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 会签完成校验服务（多实例的完成条件）。
 *
 */
public interface SignCompleteService {

	/**
	 * 会签是否完成。
	 *
	 * @param bpmDelegateExecution 会签子实例的执行
	 * @return 是否完成
	 */
	boolean isComplete(BpmDelegateExecution bpmDelegateExecution);

}

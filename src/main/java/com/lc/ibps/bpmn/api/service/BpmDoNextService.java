/*
 * Pair of hooks run around handling a task; both receive the same DoNextModel, first in before and
 * later in after.
 */
package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.event.DoNextModel;

/**
 * 任务办理的前置、后置处理（业务数据保存、前后置处理器）。
 *
 */
public interface BpmDoNextService {

	void before(DoNextModel model);

	void after(DoNextModel model);

}

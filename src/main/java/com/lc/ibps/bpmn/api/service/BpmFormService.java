package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程表单服务。
 *
 */
public interface BpmFormService {

	/**
	 * 按节点的表单设置填写命令的表单选项（批量审批时，没有页面提交表单）。
	 *
	 * @param cmd 任务完成命令
	 * @param procDefId 流程定义ID
	 * @param nodeId 节点ID
	 * @param instance 流程实例
	 */
	void setFormOptions(TaskFinishCmd cmd, String procDefId, String nodeId, IBpmProcInst instance);

}

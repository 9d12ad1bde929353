/*
 * Handles task notification events. It loads the instance, picks a notify type and hands the model
 * and its identities to NotifyUtil under the task create template key. If the instance is not
 * found, nothing is sent.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.event.TaskNotifyEvent;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.NotifyUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

/**
 * 任务分配通知：按节点（否则流程）配置的通知类型，用任务创建模板通知新的执行人。
 */
@Service
public class TaskNotifyEventListener implements ApplicationListener<TaskNotifyEvent> {
	@Autowired
	private BpmInstRepository bpmInstRepository;
	@Autowired
	private IBpmDefineReader bpmDefineReader;

	@Override
	public void onApplicationEvent(TaskNotifyEvent ev) {
		NotifyTaskModel model = (NotifyTaskModel) ev.getSource();
		BpmInstPo inst = bpmInstRepository.get(model.getProcInstId());
		if (inst == null) {
			return;
		}
		IBpmNodeDefine node = bpmDefineReader.getNode(inst.getProcDefId(), model.getNodeId());
		// The node's own notify type wins. Only when it is blank, or the node or its properties
		// are absent, is the process-level type used. Example: a blank node type with process type
		// "x" uses "x".
		String notifyType = node == null || node.getLocalProperties() == null ? null : node.getLocalProperties().getNotifyType();
		if (StringUtil.isBlank(notifyType)) {
			IBpmProcDefine<IBpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(inst.getProcDefId());
			notifyType = procDefine.getBpmProcExtendDefine().getExtendAttributes().getNotifyType();
		}
		// When both levels are blank, no notification is sent and the model's variables are left
		// untouched.
		if (StringUtil.isNotBlank(notifyType)) {
			// 没有动作用户时以发起人为发送人
			if (BeanUtils.isEmpty(model.getVars().get(TemplateVar.CURRENT_USER.getKey()))) {
				model.addVars(TemplateVar.CURRENT_USER.getKey(), inst.getCreateBy());
			}
			NotifyUtil.notify(notifyType, TemplateType.TASK_CREATE.getKey(), model, model.getIdentitys());
		}
	}
}

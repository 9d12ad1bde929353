/*
 * Handles the circulate (copy-to-read) action without completing the task, so only execute does
 * any work and both the pre and after handlers are empty. execute reads the recipient ids from the
 * transit variable taskCirculateUsers_ and rejects an empty list. It then reads the task by its
 * related id and builds the recipient records and the recipients' attribute map. The process
 * instance is taken from the running store, falling back to history. These parts are assembled
 * into a circulate record, a notification is sent, and the record is stored only when both
 * recipients and message types are present.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmCirculate;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmCirculateUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 抄阅任务处理器
 */
@Component
public class TaskActionCirculateHandler extends AbstractTaskActionHandler {
	private BpmTaskRepository bpmTaskRepository;
	// 抄送业务
	private BpmCirculate bpmCirculate;

	@Override
	public Short getExecStatus() {
		// Returns null, as the delegate and end-process handlers also do.
		return null;
	}

	public ActionType getActionType() {
		return ActionType.CIRCULATE;
	}

	@Override
	public boolean isNeedCompleteTask() {
		return false;
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmCirculate(BpmCirculate bpmCirculate) {
		this.bpmCirculate = bpmCirculate;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
	}

	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		// 任务处理命令
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// 获取传入的抄送人
		@SuppressWarnings("unchecked")
		List<String> notifyEmployeeIds = (List<String>) finishCmd.getTransitVars("taskCirculateUsers_");
		// 如果没有没有数据则提示
		if (BeanUtils.isEmpty(notifyEmployeeIds)) {
			// An empty or missing recipient list stops the action before any lookup is made.
			throw new BaseException(StateEnum.ERROR_BPMN_TASK_CIRCULATE_NO_USER.getCode(), StateEnum.ERROR_BPMN_TASK_CIRCULATE_NO_USER.getText());
		}
		String bpmnTaskId = finishCmd.getTaskId();
		// The for-update mode is switched on only around this single task lookup and is switched
		// off straight after it.
		bpmTaskRepository.setForUpdate();
		IBpmTask bpmTask = bpmTaskRepository.getByRelateTask(bpmnTaskId);
		bpmTaskRepository.removeForUpdate();
		if (BeanUtils.isEmpty(bpmTask)) {
			// No task for this id is reported as the task having already been processed.
			throw new BaseException(StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getCode(), StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getText());
		}

		// 构建抄送的部分数据
		List<BpmCirculateRecerPo> circulateRecerPos = BpmCirculateUtil.buildCirculateRecerPo(notifyEmployeeIds);
		Map<String, Map<String, String>> userMap = PartyUtil.transferWithAttrByIds(notifyEmployeeIds);

		String procInstId = finishCmd.getInstId();
		// 从运行中查找流程实例是否存在,不存在从历史中检索实例对象
		IBpmProcInst instance = bpmInstRepository.get(procInstId);
		if (BeanUtils.isEmpty(instance)) {
			// Falls back to the history store, so a circulate can still be built for an instance
			// that is no longer running.
			instance = bpmInstRepository.getHistoryByInstId(procInstId);
		}

		// 构建消息数据，即流程抄送数据
		Map<String, Object> vars = finishCmd.getVariables();
		BpmCirculatePo bpmCirculatePo = BpmCirculateUtil.buildCirculatePo(instance, bpmTask.getNodeId(), vars, finishCmd, TemplateType.BPM_TASK_CIRCULATE, circulateRecerPos);
		String msgTypes = (String) finishCmd.getTransitVars("taskCirculateMessageType_");
		// The notification call is made whatever happens with the storage check below. A blank
		// message type therefore skips only the database record, not this call.
		NotifyUtil.notifyBpmCirculate(bpmCirculatePo, msgTypes, userMap, vars);

		// 抄送任务数据入库，抄送人或消息类型为空则不入库
		if (BeanUtils.isNotEmpty(circulateRecerPos) && StringUtil.isNotBlank(msgTypes)) {
			bpmCirculate.create(bpmCirculatePo);
		}
		// Always returns true once it gets past the checks; failures are signalled only by the
		// exceptions above.
		return true;
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
	}
}

/*
 * Keeps a per-assignee to-do table in step with process tasks, and runs the action settings stored
 * for a definition, node and action. Each to-do row (BpmTaskListPo) holds instance and task fields
 * plus one assigner. Some methods build fresh rows from a process instance and task, some copy an
 * existing row for the task and swap the assigner, and the rest forward status, lock and delete
 * changes. Reads go through the repositories, while every write goes through the shared
 * bpmTaskList domain object. Hand-over methods create the new rows before removing the old ones.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.activiti.util.BpmTaskIdentityUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.domain.BpmTaskList;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmDefineActionSettingRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskListRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.strategy.action.setting.BpmActionSettingStrategyExecutor;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/* 流程动作 */
@Service
public class BpmActionServiceImpl implements BpmActionService {
	private BpmDefineActionSettingRepository bpmDefineActionSettingRepository;
	/**
	 * Domain object behind every create, update and delete of to-do rows in this class; the
	 * repositories are used only for lookups.
	 */
	private BpmTaskList bpmTaskList;
	private BpmInstRepository bpmInstRepository;
	private BpmTaskRepository bpmTaskRepository;
	private BpmTaskListRepository bpmTaskListRepository;

	/**
	 * 流程设置动作仓库
	 * 
	 * @param bpmDefineActionSettingRepository
	 */
	@Autowired
	public void setBpmDefineActionSettingRepository(BpmDefineActionSettingRepository bpmDefineActionSettingRepository) {
		this.bpmDefineActionSettingRepository = bpmDefineActionSettingRepository;
	}

	/**
	 * 代办列表
	 * 
	 * @param bpmTaskList
	 */
	@Autowired
	public void setBpmTaskList(BpmTaskList bpmTaskList) {
		this.bpmTaskList = bpmTaskList;
	}

	/**
	 * 流程实例
	 * 
	 * @param bpmInstRepository
	 */
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	/**
	 * 任务仓库
	 * 
	 * @param bpmTaskRepository
	 */
	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		// Because of @Lazy, Spring injects a proxy that resolves the real repository on first use,
		// which happens only in delegateTaskDatas.
		this.bpmTaskRepository = bpmTaskRepository;
	}

	/**
	 * 代办列表仓库
	 * 
	 * @param bpmTaskListRepository
	 */
	@Autowired
	public void setBpmTaskListRepository(BpmTaskListRepository bpmTaskListRepository) {
		this.bpmTaskListRepository = bpmTaskListRepository;
	}

	/**
	 * 判断是否合法。
	 * 
	 * @param settingType
	 * @return
	 */
	private boolean isValid(String settingType) {
		// Accepts exactly six setting types, case-insensitively, so "PREVHANDLER" passes; a null
		// settingType fails every equalsIgnoreCase check and yields false.
		if (!"prevHandler".equalsIgnoreCase(settingType) && !"postHandler".equalsIgnoreCase(settingType) && !"createScript".equalsIgnoreCase(settingType) && !"completeScript".equalsIgnoreCase(settingType) && !"startScript".equalsIgnoreCase(settingType) && !"endScript".equalsIgnoreCase(settingType)) {
			return false;
		}
		return true;
	}

	/**
	 * 执行处理。
	 * 
	 * @param cmd
	 * @param procDefId
	 * @param nodeId
	 * @param actionName
	 * @param settingType
	 * @param nodeDef
	 * @param delegateTask
	 * @return
	 */
	@Override
	public boolean execute(ActionCmd cmd, String procDefId, String nodeId, String settingType, String actionName, IBpmNodeDefine nodeDef, BpmVariable delegateTask) {
		if (!isValid(settingType))
			return false;
		// Returns true only when the type is valid and at least one setting matches the type,
		// definition, node and action; those settings are then passed to the strategy executor
		// together.
		List<BpmDefineActionSettingPo> settings = bpmDefineActionSettingRepository.findByExecute(settingType, procDefId, nodeId, actionName);
		if (BeanUtils.isNotEmpty(settings)) {
			BpmActionSettingStrategyExecutor.execute(cmd, settings, nodeDef, delegateTask);
			return true;
		}
		return false;
	}

	/**
	 * Writes one pending, unlocked to-do row per qualified executor of the task, so three
	 * executors give three rows with the same task id and different assigners.
	 */
	public void createTaskDataByBatch(BpmDelegateTask execution, ActionCmd cmd) {
		// 任务节点用户设定
		List<BpmIdentity> executors = BpmTaskIdentityUtil.getQualfiedExecutors(execution, cmd);
		// 流程实例
		Object processInstObject = cmd.getVariable("processInstance");
		// Optional.orElse evaluates its argument first, so getTransitVars is called even when the
		// variable is present; the transit value is used only when the variable is null.
		processInstObject = Optional.ofNullable(processInstObject).orElse(cmd.getTransitVars("processInstance"));
		// Whenever there is at least one executor, a BpmInstPo must be found under
		// "processInstance" in one of the two places.
		BpmInstPo bpmInstPo = (BpmInstPo) processInstObject;
		// 代办实例
		List<BpmTaskListPo> bpmTaskListPos = new ArrayList<BpmTaskListPo>();

		for (BpmIdentity executor : executors) {
			BpmTaskListPo po = new BpmTaskListPo();
			po.setDataId(bpmInstPo.getBizKey());
			po.setProcDefId(bpmInstPo.getProcDefId());
			po.setProcDefKey(bpmInstPo.getProcDefKey());
			po.setProcDefName(bpmInstPo.getProcDefName());
			po.setInstId(bpmInstPo.getId());
			po.setInstSubject(bpmInstPo.getSubject());
			po.setInstStatus(ProcInstStatus.STATUS_RUNNING.getKey());
			po.setTaskId(execution.getId());
			po.setTaskStatus("pedding");
			po.setNodeId(execution.getTaskDefinitionKey());
			po.setNodeName(execution.getName());
			po.setLocked("N");
			po.setAssigner(executor.getId());
			po.setAssignType(executor.getUserTypeSource());
			bpmTaskListPos.add(po);
		}
		// Skips the batch write when no executor qualified.
		if (BeanUtils.isNotEmpty(bpmTaskListPos)) {
			bpmTaskList.createBatch(bpmTaskListPos);
		}
	}

	@Override
	public void updateTaskDataOfInstStatus(String instId, String instStatus) {
		bpmTaskList.updateInstStatus(instId, instStatus);
	}

	@Override
	public void updateTaskDataOfInstStatusByBpmInstId(String processInstId, String instStatus) {
		bpmTaskList.updateTaskDataOfInstStatusByBpmInstId(processInstId, instStatus);
	}

	@Override
	public void updateTaskDataOfTaskStatus(String taskId, String taskStatus) {
		bpmTaskList.updateTaskStatus(taskId, taskStatus);
	}

	@Override
	public void removeTaskDataOfCompleted(String taskId, String currUserId) {
		bpmTaskList.deleteByTaskIdAndNotUserId(taskId, currUserId);
	}

	@Override
	public void removeTaskDatas(String taskId) {
		bpmTaskList.deleteByTaskId(taskId);
	}

	@Override
	public void copyTaskDataOfTaskStatus(String taskId, String settingTaskStatusHandled) {
		// Uses the first row of the task as a template and clears its id, so create inserts a new
		// row for the current user with the given status; if the task has no row, nothing happens.
		BpmTaskListPo po = bpmTaskListRepository.getByTaskIdOfFirst(taskId);
		if (BeanUtils.isNotEmpty(po)) {
			BpmTaskListPo po0 = (BpmTaskListPo) BeanUtils.copy(po);
			po0.setId(null);
			po0.setAssigner(ContextUtil.getCurrentUserId());
			po0.setTaskStatus(settingTaskStatusHandled);
			bpmTaskList.create(po0);
		}
	}

	@Override
	public void assigneeTaskData(String taskId, List<String> assignerIds) {
		// Adds one copied row per assigner id and leaves the existing rows untouched; if either
		// the template row or the id list is empty, nothing happens.
		BpmTaskListPo po = bpmTaskListRepository.getByTaskIdOfFirst(taskId);
		if (BeanUtils.isNotEmpty(po) && BeanUtils.isNotEmpty(assignerIds)) {
			List<BpmTaskListPo> pos = new ArrayList<BpmTaskListPo>();
			for (String assignerId : assignerIds) {
				BpmTaskListPo po0 = (BpmTaskListPo) BeanUtils.copy(po);
				po0.setId(null);
				po0.setAssigner(assignerId);
				pos.add(po0);
			}
			if (BeanUtils.isNotEmpty(pos))
				bpmTaskList.createBatch(pos);
		}
	}

	@Override
	public void updateTaskDataOfTaskLocked(String taskId, String currentUserId, String locked) {
		// 获取当前用户
		PartyUserPo user = PartyUtil.getUser(currentUserId);
		// 超级用户直接修改所有的待办的状态
		if (BeanUtils.isNotEmpty(user) && user.isSuper()) {
			// A super user changes the lock on all rows of the task, whatever their assigner;
			// other users change only their own row.
			bpmTaskList.updateTaskLockedNoAssigner(taskId, locked);
		} else {
			bpmTaskList.updateTaskLocked(taskId, currentUserId, locked);
		}
	}

	@Override
	public void shiftTaskDatas(String taskId, String owner, List<String> assigners) {
		// The owner must already hold a row for the task, or the shift is refused with the
		// shift-no-permission error.
		BpmTaskListPo po = bpmTaskListRepository.getByTaskIdUserId(taskId, owner);
		if (BeanUtils.isEmpty(po)) {
			throw new BaseException(StateEnum.ERROR_BPMN_SHIFT_NO_PERMISSION.getCode(), StateEnum.ERROR_BPMN_SHIFT_NO_PERMISSION.getText(), new Object[] {});
		}
		List<BpmTaskListPo> pos = new ArrayList<BpmTaskListPo>();
		// Example: owner A shifting to [B, C] creates rows for B and C copied from A's row, then
		// deletes A's row. An empty list still deletes A's row.
		for (String assigner : assigners) {
			BpmTaskListPo po0 = (BpmTaskListPo) BeanUtils.copy(po);
			po0.setId(null);
			po0.setAssigner(assigner);
			pos.add(po0);
		}
		if (BeanUtils.isNotEmpty(pos)) {
			bpmTaskList.createBatch(pos);
		}
		bpmTaskList.delete(po.getId());
	}

	@Override
	public void delegateTaskDatas(String taskId, String owner, List<String> assigners) {
		// Builds the new rows from the task and its instance rather than copying the owner's row,
		// so they always start as pending and unlocked.
		BpmTaskPo bpmTask = (BpmTaskPo) bpmTaskRepository.get(taskId);
		BpmInstPo bpmInstPo = (BpmInstPo) bpmInstRepository.get(bpmTask.getProcInstId());

		List<BpmTaskListPo> pos = new ArrayList<BpmTaskListPo>();
		for (String assigner : assigners) {
			BpmTaskListPo po = new BpmTaskListPo();
			po.setDataId(bpmInstPo.getBizKey());
			po.setProcDefId(bpmInstPo.getProcDefId());
			po.setProcDefKey(bpmInstPo.getProcDefKey());
			po.setProcDefName(bpmInstPo.getProcDefName());
			po.setInstId(bpmInstPo.getId());
			po.setInstSubject(bpmInstPo.getSubject());
			po.setInstStatus(ProcInstStatus.STATUS_RUNNING.getKey());
			po.setTaskId(bpmTask.getId());
			po.setTaskStatus("pedding");
			po.setNodeId(bpmTask.getNodeId());
			po.setNodeName(bpmTask.getName());
			po.setLocked("N");
			po.setAssigner(assigner);
			pos.add(po);
		}
		if (BeanUtils.isNotEmpty(pos)) {
			bpmTaskList.createBatch(pos);
		}
		// The lookup and delete of the owner's row are handed to TransactionHelper.doBeforeCommit
		// rather than run here, and are skipped if the owner has no row by then.
		TransactionHelper.doBeforeCommit((status) -> {
			BpmTaskListPo po1 = bpmTaskListRepository.getByTaskIdUserId(taskId, owner);
			if (BeanUtils.isNotEmpty(po1)) {
				bpmTaskList.delete(po1.getId());
			}
		});
	}

	@Override
	public void unshiftTaskDatas(String taskId, String owner, List<String> assigners) {
		// Undoes a shift: gathers the assigners' rows for the task, copies the first one back to
		// the owner, then deletes every gathered row. If no rows are found, nothing changes.
		List<BpmTaskListPo> taskListPos = bpmTaskListRepository.findByTaskIdUserIds(taskId, assigners);
		if (BeanUtils.isEmpty(taskListPos)) {
			return;
		}
		BpmTaskListPo po = (BpmTaskListPo) BeanUtils.copy(taskListPos.get(0));
		po.setId(null);
		po.setAssigner(owner);
		bpmTaskList.create(po);
		for (BpmTaskListPo bpmTaskListPo : taskListPos) {
			bpmTaskList.delete(bpmTaskListPo.getId());
		}
	}

	@Override
	public void updateTasksDataOfTaskStatus(List<String> ids, String status) {
		bpmTaskList.updateTasksStatus(ids, status);
	}
}

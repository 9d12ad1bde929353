/*
 * Builds operation log entries for process instances and tasks. Each build overload starts from a
 * shared base entry holding the type, the creator, the current time, and a not-interposed flag. It
 * then copies identifying IDs from the instance or task and composes a readable sentence naming
 * the user, the target and the operation. The task-handling overload also records the approval
 * opinion and whether the action was interposed.
 */
package com.lc.ibps.bpmn.builder;

import java.util.Date;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.utils.PartyUtil;

/**
 * 流程操作日志的构建
 */
public class BpmOperLogBuilder {

	private BpmOperLogBuilder() {
	}

	/**
	 * Returns an empty string for a blank ID and the user's name when the lookup succeeds. It
	 * falls back to the ID itself when the lookup throws or returns blank, so a failed lookup
	 * never stops a log entry from being built.
	 */
	private static String userName(String userId) {
		if (StringUtil.isBlank(userId)) {
			return "";
		}
		String name = null;
		try {
			name = PartyUtil.get(PartyUtil.PARTY_USER, userId);
		} catch (Exception e) {
			name = null;
		}
		return StringUtil.isBlank(name) ? userId : name;
	}

	private static BpmOperLogPo create(String operType, String curUser) {
		BpmOperLogPo po = new BpmOperLogPo();
		po.setOperType(operType);
		po.setCreateBy(curUser);
		po.setCreateTime(new Date());
		// Defaults to "0"; only the task-handling build can switch it to "1".
		po.setInterpose("0");
		return po;
	}

	private static String label(BpmOperTypeEnum operType) {
		// A null type yields an empty label, so the content sentence still builds without a
		// NullPointerException.
		return operType == null ? "" : operType.getValue();
	}

	/**
	 * 实例级操作（挂起、恢复、删除、终止等）
	 */
	public static BpmOperLogPo build(IBpmProcInst instance, BpmOperTypeEnum operType, String curUser) {
		// A null operType stores a null type key while the content still gets an empty label.
		BpmOperLogPo po = create(operType == null ? null : operType.getKey(), curUser);
		po.setProcDefId(instance.getProcDefId());
		po.setProcDefKey(instance.getProcDefKey());
		po.setProcInstId(instance.getId());
		po.setProcInstSubject(instance.getSubject());
		po.setContent(StringUtil.build("用户【", userName(curUser), "】对流程实例【", instance.getSubject(), "】执行了【", label(operType), "】操作"));
		return po;
	}

	/**
	 * 任务级操作（锁定、解锁、转办、补签等）
	 */
	public static BpmOperLogPo build(IBpmTask task, BpmOperTypeEnum operType, String curUser) {
		BpmOperLogPo po = create(operType == null ? null : operType.getKey(), curUser);
		fillTask(po, task);
		po.setContent(StringUtil.build("用户【", userName(curUser), "】对任务【", task.getName(), "】执行了【", label(operType), "】操作"));
		return po;
	}

	/**
	 * 任务办理
	 */
	public static BpmOperLogPo build(IBpmTask task, TaskFinishCmd cmd) {
		// Maps the command's action name to a known operation type. When none matches, the raw
		// action name is used for both the key and the label; for example, an unrecognised name
		// "custom" logs type "custom" and label "custom".
		BpmOperTypeEnum operType = BpmOperTypeEnum.fromKey(cmd.getActionName());
		String operKey = operType != null ? operType.getKey() : cmd.getActionName();
		String operLabel = operType != null ? operType.getValue() : cmd.getActionName();
		BpmOperLogPo po = create(operKey, cmd.getCurUser());
		fillTask(po, task);
		po.setOption(cmd.getApprovalOpinion());
		po.setInterpose(cmd.isInterpose() ? "1" : "0");
		po.setContent(StringUtil.build("用户【", userName(cmd.getCurUser()), "】对任务【", task.getName(), "】执行了【", operLabel, "】操作"));
		return po;
	}

	/**
	 * Copies the IDs from the task; the task's subject fills the instance subject column, and
	 * task.getId, not getTaskId, fills the task ID.
	 */
	private static void fillTask(BpmOperLogPo po, IBpmTask task) {
		po.setProcDefId(task.getProcDefId());
		po.setProcDefKey(task.getProcDefKey());
		po.setProcInstId(task.getProcInstId());
		po.setProcInstSubject(task.getSubject());
		po.setNodeId(task.getNodeId());
		po.setTaskId(task.getId());
	}
}

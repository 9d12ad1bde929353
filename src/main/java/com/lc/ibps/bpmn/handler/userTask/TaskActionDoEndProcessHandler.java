/*
 * Handles the immediate end-process action without completing the task in the usual way. execute
 * reads a permission-ignore flag and the message type from the command. It then asks the task
 * manager service to end the process for the task id, passing the approval opinion and current
 * user. The pre and after handlers are empty.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * 流程立即终止处理器
 *
 */
@Component
public class TaskActionDoEndProcessHandler extends AbstractTaskActionHandler {
	private BpmTaskManagerService bpmTaskManagerService;

	@Override
	public Short getExecStatus() {
		return null;
	}

	public ActionType getActionType() {
		return ActionType.END_PROCESS;
	}

	@Override
	public boolean isNeedCompleteTask() {
		return false;
	}

	@Autowired
	public void setBpmTaskManagerService(BpmTaskManagerService bpmTaskManagerService) {
		this.bpmTaskManagerService = bpmTaskManagerService;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
	}

	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		// 任务处理命令
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();

		// 结束流程操作
		try {
			Boolean ignorePermission = false;// 默认使用权限
			Object variable = finishCmd.getVariable("takBpmPermissionIgnore_");
			// The takBpmPermissionIgnore_ variable is used only when it is non-empty, and
			// otherwise defaults to false. A non-Boolean value fails the cast and is turned into a
			// BaseException by the catch below.
			ignorePermission = BeanUtils.isNotEmpty(variable) ? ((Boolean) variable) : false;
			// The messageType transit variable is cast to String, and it is the task id of the
			// command that is passed as the id.
			bpmTaskManagerService.endProcessByTaskIds(finishCmd.getTaskId(), (String) finishCmd.getTransitVars("messageType"),
					finishCmd.getApprovalOpinion(), finishCmd.getCurUser(), ignorePermission);
		} catch (Exception e) {
			// Every exception, including those from the service, is wrapped in a BaseException, so
			// callers see only that single type.
			throw new BaseException(e);
		}
		return true;
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
	}

}

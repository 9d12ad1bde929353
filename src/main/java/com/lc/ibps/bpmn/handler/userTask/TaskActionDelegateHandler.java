/*
 * Handles the delegate action without completing the task. execute takes the change record from
 * the transit variable taskChange_ and passes it, with the current user, to the task-change
 * domain's shift operation. The pre and after handlers do nothing.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 委派任务处理器
 */
@Component
public class TaskActionDelegateHandler extends AbstractTaskActionHandler {
	// 任务接收、转交业务操作
	private BpmTaskChange bpmTaskChange;

	@Override
	public Short getExecStatus() {
		return null;
	}

	public ActionType getActionType() {
		return ActionType.DELEGATE;
	}

	@Override
	public boolean isNeedCompleteTask() {
		return false;
	}

	@Autowired
	public void setBpmTaskChange(BpmTaskChange bpmTaskChange) {
		this.bpmTaskChange = bpmTaskChange;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
	}

	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		// 任务处理命令
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// 发起人，转交人
		BpmTaskChangePo po = (BpmTaskChangePo) finishCmd.getTransitVars("taskChange_");
		bpmTaskChange.shift(po, finishCmd.getCurUser());
		// Returns true whenever shift returns normally.
		return true;
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
	}

}

package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.bpmn.api.exception.LockedTaskException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;

class BpmTaskActionJobsTest extends BpmTestSupport {

	@Autowired
	private BpmTaskChange bpmTaskChange;
	@Autowired
	private BpmTaskChangeRepository bpmTaskChangeRepository;
	@Autowired
	private BpmTaskActionServiceImpl actionServiceImpl;

	/** Task1(jt1) -> Task2(jt2); ext: process extensions (null: already deployed), then Task1's */
	private String startTwo(String key, String... ext) throws Exception {
		login("jt1", false);
		// Deploys unless the first extension is passed as an explicit null, which means this key
		// was deployed by an earlier call and only a new instance is wanted. Extensions left out
		// are sent as "".
		if (ext.length == 0 || ext[0] != null) {
			deploy("jtask-two.xml", key, "user1", "jt1", "user2", "jt2", "ext", ext.length > 0 ? ext[0] : "", "t1ext", ext.length > 1 ? ext[1] : "");
		}
		return start(key, "jt1", key + "-biz").getId();
	}

	/**
	 * Returns the id of the first open task at nodeId, or null when there is none. Tests rely on
	 * null to show that a node has been completed.
	 */
	private String task(String instId, String nodeId) {
		for (Map<String, Object> t : tasks(instId)) {
			if (nodeId.equals(t.get("NODE_ID_"))) {
				return (String) t.get("ID_");
			}
		}
		return null;
	}

	/**
	 * queryForObject fails unless exactly one row comes back, so every lookup through here also
	 * checks that the row is unique.
	 */
	private Object one(String sql, Object... args) {
		return jdbc.queryForObject(sql, Object.class, args);
	}

	private int n(String sql, Object... args) {
		// Expects a single numeric column. COUNT(*) and integer status columns both come back as
		// some Number subtype.
		return ((Number) one(sql, args)).intValue();
	}

	@Test
	void agree() throws Exception {
		String inst = startTwo("jtaskAgree");
		String t1 = task(inst, "Task1");
		assertTrue(finish(t1, "agree", "jt1", "jtask-ok"));
		Map<String, Object> ap = jdbc.queryForMap("SELECT * FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", t1);
		assertEquals("agree", ap.get("STATUS_"));
		assertEquals("jt1", ap.get("AUDITOR_"));
		assertEquals("jtask-ok", ap.get("OPINION_"));
		assertTrue(tasks(inst).size() == 1 && task(inst, "Task1") == null);
		assertTrue(ap.get("COMPLETE_TIME_") != null && ap.get("DUR_MS_") != null);
		assertEquals(1, n("SELECT EXEC_STATUS_ FROM IBPS_BPM_EXEC WHERE TASK_ID_ = ?", t1));
		String t2 = task(inst, "Task2");
		assertEquals("jt2", one("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", t2));
		// the opinion count is bumped on the async single-thread engine
		String sql = "SELECT COUNT(*) FROM IBPS_BPM_COMMON_STATMENT WHERE VALUE_ = 'jtask-ok' AND TIMES_ = 1";
		// Polls up to 50 times at 100 ms, about 5 s in all, before the final assertion decides.
		for (int i = 0; i < 50 && n(sql) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, n(sql));
	}

	@Test
	void oppose() throws Exception {
		String inst = startTwo("jtaskOppose");
		String t1 = task(inst, "Task1");
		assertTrue(finish(t1, "oppose", "jt1", "no"));
		assertEquals("oppose", one("SELECT STATUS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", t1));
		assertTrue(task(inst, "Task2") != null);
	}

	@Test
	void revoke() throws Exception {
		String inst = startTwo("jtaskRevoke");
		assertTrue(finish(task(inst, "Task1"), "agree", "jt1", "ok"));
		String t2 = task(inst, "Task2");
		// jt1 revokes from Task2, having finished Task1. The revoke returns the flow to a single
		// Task1 assigned to jt1.
		assertTrue(finish(t2, "revoke", "jt1", "back"));
		assertEquals(1, tasks(inst).size());
		assertEquals("jt1", one("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", task(inst, "Task1")));
		assertEquals(2, n("SELECT EXEC_STATUS_ FROM IBPS_BPM_EXEC WHERE TASK_ID_ = ?", t2));
		assertEquals("revoked", one("SELECT TASK_STATUS_ FROM IBPS_BPM_TASK_LIST WHERE TASK_ID_ = ?", t2));
	}

	@Test
	void rejects() throws Exception {
		// Each action gets its own definition key, so the loop iterations never share instances.
		for (String action : new String[] { "reject", "rejectToPrevious", "rejectToStart" }) {
			String inst = startTwo("jtask" + action);
			assertTrue(finish(task(inst, "Task1"), "agree", "jt1", "ok"));
			// Task2 belongs to jt2, so the reject has to come from jt2's session.
			login("jt2", false);
			String t2 = task(inst, "Task2");
			assertTrue(finish(t2, action, "jt2", "no"), action);
			assertEquals(1, tasks(inst).size(), action);
			assertEquals("jt1", one("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", task(inst, "Task1")));
			assertEquals(action, one("SELECT STATUS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", t2));
		}
	}

	/** reject from Task3 to Task1: once Task1 is done again, "normal" goes on to Task2, "direct" back to Task3 */
	@Test
	void rejectHandModes() throws Exception {
		for (String mode : new String[] { "normal", "direct" }) {
			login("jt1", false);
			deploy("jtask-three.xml", "jtaskMode" + mode, "user1", "jt1", "user2", "jt2");
			String inst = start("jtaskMode" + mode, "jt1", mode).getId();
			assertTrue(finish(task(inst, "Task1"), "agree", "jt1", "ok"));
			login("jt2", false);
			assertTrue(finish(task(inst, "Task2"), "agree", "jt2", "ok"));
			// Built by hand so that the destination and the back-hand mode can be set on the
			// command.
			IbpsTaskFinishCmd cmd = cmd(bpmTaskRepository.get(task(inst, "Task3")), "reject", "jt2");
			cmd.setDestination("Task1");
			cmd.setBackHandMode(mode);
			assertTrue(taskActionService.finishTask(cmd));
			login("jt1", false);
			assertTrue(finish(task(inst, "Task1"), "agree", "jt1", "again"));
			// After Task1 is agreed again, exactly one task remains, and the mode decides which
			// node it is on.
			assertEquals("normal".equals(mode) ? "Task2" : "Task3", tasks(inst).get(0).get("NODE_ID_"), mode);
		}
	}

	@Test
	void agreeChecks() throws Exception {
		String inst = startTwo("jtaskAgreeChk");
		String t1 = task(inst, "Task1");
		login("jt3", false);
		assertThrows(PermissionException.class, () -> finish(t1, "agree", "jt3", "x"));
		// The lock goes straight into the row, so jt1 is refused even though jt1 is the assignee.
		// The LockedTaskException arrives as the cause of a BaseException.
		jdbc.update("UPDATE IBPS_BPM_TASK SET LOCK_USER_ = 'jt3' WHERE ID_ = ?", t1);
		login("jt1", false);
		Throwable locked = assertThrows(BaseException.class, () -> finish(t1, "agree", "jt1", "x")).getCause();
		assertTrue(locked instanceof LockedTaskException && "任务已被【jt3】锁定！".equals(locked.getMessage()));
		// The jt3 lock is still set here, so this also shows that suspension is reported ahead of
		// the lock.
		jdbc.update("UPDATE IBPS_BPM_INST SET STATUS_ = 'suspend' WHERE ID_ = ?", inst);
		assertThrows(SuspendException.class, () -> finish(t1, "agree", "jt1", "x"));
	}

	@Test
	void revokeChecks() throws Exception {
		String inst = startTwo("jtaskRevokeChk");
		String t1 = task(inst, "Task1");
		BaseException e = assertThrows(BaseException.class, () -> finish(t1, "revoke", "jt1", "x"));
		// the first node has no previous step to revoke to
		assertEquals(StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getCode(), e.getState());
		// Forcing this status moves the revoke failure from the first-node error to
		// ERROR_BPMN_REJECT_TASK.
		jdbc.update("UPDATE IBPS_BPM_EXEC SET EXEC_STATUS_ = 6 WHERE TASK_ID_ = ?", t1);
		e = assertThrows(BaseException.class, () -> finish(t1, "revoke", "jt1", "x"));
		assertEquals(StateEnum.ERROR_BPMN_REJECT_TASK.getCode(), e.getState());
	}

	/** a task command as the caller builds it, for a task row read before the call */
	private IbpsTaskFinishCmd cmd(BpmTaskPo task, String action, String user) {
		// Clears the thread-bound context left by earlier calls, so each command starts from
		// nothing.
		BpmnContextUtil.cleanAll();
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd(task.getId(), action);
		cmd.setCurUser(user);
		cmd.setInstId(task.getProcInstId());
		cmd.addTransitVars("bpmTask_", task);
		cmd.addTransitVars("processInstance", bpmInstRepository.get(task.getProcInstId()));
		return cmd;
	}

	private boolean shift(String taskId, String user, String to) {
		BpmTaskChangePo po = new BpmTaskChangePo();
		po.setTaskId(taskId);
		po.setOwnerId(user);
		po.setStatus("running");
		BpmTaskChangeAssignPo a = new BpmTaskChangeAssignPo();
		a.setType("employee");
		a.setExecutor(to);
		po.setBpmTaskChangeAssignPoList(Collections.singletonList(a));
		// A shift runs as the "delegate" action with the change record in taskChange_. It is
		// logged as "shift".
		IbpsTaskFinishCmd cmd = cmd(bpmTaskRepository.get(taskId), "delegate", user);
		cmd.addTransitVars("taskChange_", po);
		return taskActionService.finishTask(cmd);
	}

	@Test
	void shiftAndUnshift() throws Exception {
		String inst = startTwo("jtaskShift");
		String t1 = task(inst, "Task1");
		assertTrue(shift(t1, "jt1", "jt3"));
		Map<String, Object> ch = jdbc.queryForMap("SELECT * FROM IBPS_BPM_TASK_CHANGE WHERE TASK_ID_ = ?", t1);
		assertEquals("jt1", ch.get("OWNER_ID_"));
		assertEquals("running", one("SELECT ASSIGN_STATUS_ FROM IBPS_BPM_TASK_CHANGE_ASSIGN WHERE TASK_CHANGE_ID_ = ? AND EXECUTOR_ = 'jt3'", ch.get("ID_")));
		assertEquals("jt3", one("SELECT ASSIGNER_ FROM IBPS_BPM_TASK_LIST WHERE TASK_ID_ = ?", t1));
		assertEquals(1, tasks(inst).size());
		// Shifting again to the current assignee is refused, and so is shifting back to the owner.
		BaseException e = assertThrows(BaseException.class, () -> shift(t1, "jt1", "jt3"));
		assertEquals(StateEnum.ERROR_BPMN_SHIFT_TO_CURRENT_ASSIGN.getCode(), e.getState());
		e = assertThrows(BaseException.class, () -> shift(t1, "jt1", "jt1"));
		assertEquals(StateEnum.ERROR_BPMN_SHIFT_IS_ORIGIN_ASSIGN.getCode(), e.getState());
		assertEquals("shift", one("SELECT OPER_TYPE_ FROM IBPS_BPM_OPER_LOG WHERE TASK_ID_ = ?", t1));
		// The owner's unshift cancels both the change and its assignment, returns the to-do row to
		// jt1, and logs "revoke".
		bpmTaskChange.unshift(bpmTaskChangeRepository.get((String) ch.get("ID_")), "jt1");
		assertEquals("cancel", one("SELECT STATUS_ FROM IBPS_BPM_TASK_CHANGE WHERE TASK_ID_ = ? AND CANCEL_TIME_ IS NOT NULL", t1));
		assertEquals("cancel", one("SELECT ASSIGN_STATUS_ FROM IBPS_BPM_TASK_CHANGE_ASSIGN WHERE TASK_CHANGE_ID_ = ?", ch.get("ID_")));
		assertEquals("jt1", one("SELECT ASSIGNER_ FROM IBPS_BPM_TASK_LIST WHERE TASK_ID_ = ?", t1));
		// Leaves out the earlier "shift" log row, so exactly one row matches.
		assertEquals("revoke", one("SELECT OPER_TYPE_ FROM IBPS_BPM_OPER_LOG WHERE TASK_ID_ = ? AND OPER_TYPE_ <> 'shift'", t1));
	}

	private void batch(String taskIds) {
		BpmnContextUtil.cleanAll();
		// A batch takes comma-separated ids and carries no per-task transit vars.
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setTaskIds(taskIds);
		cmd.setActionName("agree");
		cmd.setCurUser("jt1");
		cmd.setApprovalOpinion("batch");
		actionServiceImpl.finishTasks(cmd);
	}

	@Test
	void batchAgree() throws Exception {
		String i1 = startTwo("jtaskBatch", "<bpm:globalForm type=\"urlLoad\" key=\"f\"/>");
		// null skips the deploy, so both instances run on the urlLoad-form definition deployed
		// just above. The cast makes null the single vararg rather than a null array.
		String i2 = startTwo("jtaskBatch", (String) null);
		String t1 = task(i1, "Task1"), t2 = task(i2, "Task1");
		batch(t1 + "," + t2);
		assertEquals("agree", one("SELECT STATUS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", t1));
		assertEquals("agree", one("SELECT STATUS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", t2));
		assertTrue(task(i1, "Task2") != null && task(i2, "Task2") != null);
	}

	@Test
	void batchChecks() throws Exception {
		String none = task(startTwo("jtaskBatchNone", "<bpm:globalForm type=\"none\"/>"), "Task1");
		String noForm = task(startTwo("jtaskBatchNoForm"), "Task1");
		// One call gathers all three failures: an unknown id, a task whose form type is "none",
		// and one with no global form. The single message lists each of them.
		BaseException e = assertThrows(BaseException.class, () -> batch("jtaskNope," + none + "," + noForm));
		assertEquals(StateEnum.ERROR_BPMN_TASK_FINISH_TASKS_INNER_BY_EXECUTOR.getCode(), e.getState());
		assertTrue(e.getMessage().contains("任务【jtaskNope】不存在或已被处理"), e.getMessage());
		assertTrue(e.getMessage().contains("任务【jtaskBatchNone】不支持批量审批"), e.getMessage());
		assertTrue(e.getMessage().contains(StateEnum.ERROR_BPMN_FORM_CONFIGURATION.getText()), e.getMessage());
	}

	@Test
	void skipEmptyUser() throws Exception {
		login("jt1", false);
		// Task2 has no user, and skipExecutorEmpty lets the flow skip it. The skip is recorded in
		// the history table with an empty auditor.
		deploy("jtask-two.xml", "jtaskSkip", "user1", "jt1", "user2", "", "t1ext", "", "ext",
				"<bpm:attributes><bpm:attribute name=\"skipExecutorEmpty\" value=\"true\"/></bpm:attributes>");
		String inst = start("jtaskSkip", "jt1", "jtaskSkip-biz").getId();
		assertTrue(finish(task(inst, "Task1"), "agree", "jt1", "ok"));
		Map<String, Object> ap = jdbc.queryForMap("SELECT * FROM IBPS_BPM_APPROVE_HIS WHERE PROC_INST_ID_ = ? AND TASK_KEY_ = 'Task2'", inst);
		assertEquals("skip", ap.get("STATUS_"));
		assertEquals("", ap.get("AUDITOR_"));
		assertEquals("执行人为空跳过", ap.get("OPINION_"));
	}

	@Test
	void completeChecks() throws Exception {
		String inst = startTwo("jtaskTwice");
		String t1 = task(inst, "Task1");
		IbpsTaskFinishCmd cmd = cmd(bpmTaskRepository.get(t1), "agree", "jt1");
		// The command is built before the row is deleted, so its transit vars still hold the task.
		jdbc.update("DELETE FROM IBPS_BPM_TASK WHERE ID_ = ?", t1);
		BaseException e = assertThrows(BaseException.class, () -> taskActionService.finishTask(cmd));
		// the engine task completes, but its task row is gone (a double submit)
		assertTrue(e.getMessage().contains(StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getText()), e.getMessage());
	}

	private boolean finishWithData(String taskId, String busData, String dataMode) {
		IbpsTaskFinishCmd cmd = cmd(bpmTaskRepository.get(taskId), "agree", "jt1");
		cmd.setBusinessKey(cmd.getInstId() + "-bk");
		cmd.setBusData(busData);
		cmd.setDataMode(dataMode);
		return taskActionService.finishTask(cmd);
	}

	@Test
	void doNext() throws Exception {
		// H2 MERGE ... KEY acts as an upsert, so a second run does not fail on an existing ID_.
		jdbc.update("MERGE INTO IBPS_BO_DEF(ID_, CODE_, NAME_, VERSION_) KEY(ID_) VALUES ('jtaskLeave', 'jtaskLeave', 'leave', 1)");
		String attr = "<bpm:attributes><bpm:attribute name=\"prevHandler\" value=\"%s\"/></bpm:attributes>";
		login("jt1", false);
		deploy("jtask-two.xml", "jtaskDoNext", "user1", "jt1", "user2", "jt2", "ext", "<bpm:boDefine key=\"jtaskLeave\" version=\"1\" saveMode=\"table\"/><bpm:globalForm type=\"inner\" key=\"f\"/>",
				"t1ext", String.format(attr, "bpmCommonStatmentServiceImpl.save"));
		// the start saves its business data and the instance's business link
		String inst = start("jtaskDoNext", "jt1", null, "{\"name\":\"s\"}").getId();
		// Saves in "table" mode under the business key instId + "-bk". The checks below look up
		// that key.
		assertTrue(finishWithData(task(inst, "Task1"), "{\"name\":\"x\",\"value\":\"jtask-handler\"}", "table"));
		assertTrue(((String) one("SELECT DATA_ FROM IBPS_BO_DATA WHERE ID_ = ?", inst + "-bk")).contains("\"name\":\"x\""));
		assertEquals(1, n("SELECT IS_MAIN_ FROM IBPS_BPM_BUS_REL WHERE BUSINESSKEY_ = ?", inst + "-bk"));
		assertEquals(1, n("SELECT COUNT(*) FROM ACT_RU_VARIABLE WHERE NAME_ = 'bo_inst_' AND PROC_INST_ID_ = (SELECT BPMN_INST_ID_ FROM IBPS_BPM_INST WHERE ID_ = ?)", inst));
		// no action setting on the node: its prevHandler ran (it stores the data under the business key)
		assertEquals("jtask-handler", one("SELECT VALUE_ FROM IBPS_BPM_COMMON_STATMENT WHERE ID_ = ?", inst + "-bk"));
		// Empty process extensions plus a Task1 prevHandler that names a bean which does not
		// exist.
		String bad = startTwo("jtaskDoNextBad", "", String.format(attr, "jtaskNoBean.run"));
		BaseException e = assertThrows(BaseException.class, () -> finishWithData(task(bad, "Task1"), "{}", null));
		assertTrue(e.getMessage().contains("handler bean [jtaskNoBean] not found"), e.getMessage());
	}
}

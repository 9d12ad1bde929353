package com.lc.ibps.bpmn.service.impl;

import static com.lc.ibps.api.base.constants.StateEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.exception.StartFlowException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

/** instance life cycle through BpmProcInstServiceImpl and BpmTaskManagerServiceImpl */
class BpmInstJobsTest extends BpmTestSupport {

	@Autowired
	BpmProcInstServiceImpl service;
	@Autowired
	BpmTaskManagerServiceImpl taskManager;
	@Autowired
	BpmInst bpmInst;
	@Autowired
	BpmInstHis bpmInstHis;
	@Autowired
	BpmTaskReminderRec reminderRec;
	@Autowired
	BpmTaskSuperviseRec superviseRec;

	/**
	 * Static so that the definitions and rights rows are created once for all tests in the class.
	 * A second insert would repeat the ids jinst-r and jinst-d1/d2.
	 */
	private static boolean deployed;

	/**
	 * Called at the top of each test that needs the shared definitions. startSavesBo does not call
	 * it.
	 */
	private void setUp() throws Exception {
		login("jinst1", false);
		if (!deployed) {
			deploy("one-task.xml", "jinstOne", "user1", "jinst1");
			deploy("one-task.xml", "jinstChild", "user1", "jinst1");
			// One template gives two definitions: its "next" node is either a second task T2 or a
			// call activity to jinstChild.
			deploy("jinst-two.xml", "jinstTwo", "user1", "jinst1", "next", "task", "attr", "name=\"T2\"");
			deploy("jinst-two.xml", "jinstParent", "user1", "jinst1", "next", "callActivity", "attr", "calledElement=\"jinstChild\"");
			// "instance" rights of jinst1 on jinstTwo and jinstParent only
			jdbc.update("INSERT INTO IBPS_RIGHTS_DEF(ID_, TYPE_, RIGHTS_ID_, ENTITY_TYPE_, ENTITY_ID_) VALUES ('jinst-r', 'bpmAuth', 'jinst-a', 'employee', 'jinst1')");
			jdbc.update("INSERT INTO IBPS_BPM_AUTH_DEF(ID_, AUTH_ID_, DEF_KEY_, RIGHTS_) VALUES ('jinst-d1', 'jinst-a', 'jinstTwo', 'instance'), ('jinst-d2', 'jinst-a', 'jinstParent', 'instance')");
			deployed = true;
		}
	}

	/**
	 * Compares only the state code of the BaseException, not its message.
	 */
	private static void fails(StateEnum state, Executable call) {
		assertEquals(state.getCode(), assertThrows(BaseException.class, call).getState());
	}

	private IbpsProcInstCmd cmd(String defKey, String bizKey) {
		IbpsProcInstCmd cmd = new IbpsProcInstCmd(defKey);
		cmd.setCurUser("jinst1");
		cmd.setCurUserName("jinst1");
		cmd.setBusinessKey(bizKey);
		return cmd;
	}

	private Map<String, Object> inst(String id) {
		return jdbc.queryForMap("SELECT * FROM IBPS_BPM_INST WHERE ID_ = ?", id);
	}

	private String task(String instId) {
		return (String) tasks(instId).get(0).get("ID_");
	}

	/**
	 * The table and condition are concatenated into the SQL; only args are bound to placeholders.
	 */
	private int count(String from, Object... args) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + from, Integer.class, args);
	}

	@Test
	void startInstance() throws Exception {
		setUp();
		IBpmProcInst inst = start("jinstOne", "jinst1", "jinst-b1");
		Map<String, Object> row = inst(inst.getId());
		assertEquals("running", row.get("STATUS_"));
		assertEquals("jinst-b1", row.get("BIZ_KEY_"));
		assertEquals("N", row.get("IS_FORMMAL_"));
		assertNotNull(row.get("SUBJECT_"));
		assertEquals(inst.getBpmnInstId(), row.get("BPMN_INST_ID_"));
		assertEquals(1, count("IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ? AND EXECUTOR_ = 'jinst1'", task(inst.getId())));

		Future<IBpmProcInst> async = service.startProcInstAsync(cmd("jinstOne", "jinst-b2"));
		assertEquals("running", inst(async.get().getId()).get("STATUS_"));
		List<ProcInstCmd> batch = new ArrayList<>();
		batch.add(cmd("jinstOne", "jinst-b3"));
		batch.add(cmd("jinstOne", "jinst-b4"));
		batch.add(cmd("jinstNone", "jinst-b5"));
		// The unknown key jinstNone does not stop the batch: the other two instances are still
		// started and returned.
		assertEquals(2, service.startProcInsts(batch).size());
		assertEquals(2, count("IBPS_BPM_INST WHERE BIZ_KEY_ IN ('jinst-b3', 'jinst-b4')"));

		fails(ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY, () -> service.startProcInst((ProcInstCmd) null));
		assertTrue(assertThrows(StartFlowException.class, () -> service.startProcInst(new IbpsProcInstCmd())).getMessage().startsWith("没有传入流程定义ID"));
		// a failure inside the service (a definition without test status): message, error row, Future(null)
		deploy("one-task.xml", "jinstBad", "user1", "jinst1");
		// Clearing TEST_STATUS_ makes the start fail inside the service.
		jdbc.update("UPDATE IBPS_BPM_DEFINE SET TEST_STATUS_ = NULL WHERE DEF_KEY_ = 'jinstBad'");
		int errs = count("IBPS_BPM_EXEC_ERR WHERE ERR_MSG_ LIKE '%jinst1%'");
		// The failure is not thrown to the caller. The Future yields null, and one error row
		// mentioning the user is added.
		assertNull(service.startProcInstAsync(cmd("jinstBad", "jinst-b6")).get());
		assertEquals(errs + 1, count("IBPS_BPM_EXEC_ERR WHERE ERR_MSG_ LIKE '%jinst1%'"));
	}

	@Test
	void startSavesBo() throws Exception {
		login("jinst1", false);
		// MERGE keeps the insert from failing when the row already exists.
		jdbc.update("MERGE INTO IBPS_BO_DEF(ID_, CODE_, VERSION_) KEY(ID_) VALUES ('jjobBo', 'jjobBo', 1)");
		deploy("jjob-bo-task.xml", "jinstBo", "user1", "jinst1");
		// With a null business key, the BO data row's id becomes the instance's business key.
		String id = start("jinstBo", "jinst1", null, "{\"a\":\"jinst\"}").getId();
		// the BO data row, its id is the instance's business key, and the main link
		assertEquals(1, count("IBPS_BO_DATA d JOIN IBPS_BPM_INST i ON i.BIZ_KEY_ = d.ID_ JOIN IBPS_BPM_BUS_REL r ON r.BUSINESSKEY_ = d.ID_"
				+ " WHERE i.ID_ = ? AND r.PROC_INST_ID_ = ? AND r.IS_MAIN_ = 1 AND d.DATA_ LIKE '%jinst%'", id, id));
	}

	@Test
	void drafts() throws Exception {
		setUp();
		IBpmProcInst draft = service.saveDraft(cmd("jinstOne", "jinst-d1"));
		Map<String, Object> row = inst(draft.getId());
		assertEquals("draft", row.get("STATUS_"));
		assertEquals("N", row.get("IS_FORMMAL_"));
		// A draft has no engine instance yet, so BPMN_INST_ID_ holds "0".
		assertEquals("0", row.get("BPMN_INST_ID_"));
		assertEquals(1, count("IBPS_BPM_OPER_LOG WHERE PROC_INST_ID_ = ?", draft.getId()));
		assertTrue(service.getDraftByUser("jinst1", new DefaultQueryFilter()).stream().anyMatch(i -> i.getId().equals(draft.getId())));

		// Clears what saveDraft left in BpmnContextUtil, so it cannot carry into the start.
		BpmnContextUtil.cleanAll();
		service.startDraftProcInst(draft, null);
		assertEquals("running", inst(draft.getId()).get("STATUS_"));
		assertEquals("jinst1", inst(draft.getId()).get("CREATE_BY_"));
		assertEquals("jinst1", jdbc.queryForObject("SELECT START_USER_ID_ FROM ACT_HI_PROCINST WHERE ID_ = ?", String.class, inst(draft.getId()).get("BPMN_INST_ID_")));
		assertEquals(1, tasks(draft.getId()).size());

		fails(ERROR_BPMN_INST_EMPTY, () -> service.startDraftProcInst(null, null));
		// The draft has already been started, so a second start fails.
		assertThrows(StartFlowException.class, () -> service.startDraftProcInst(bpmInstRepository.get(draft.getId()), null));
		fails(ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY, () -> service.saveDraft(null));
	}

	@Test
	void suspendRecover() throws Exception {
		setUp();
		IBpmProcInst inst = start("jinstOne", "jinst1", "jinst-s1");
		String taskId = task(inst.getId());
		assertTrue(service.suspendProcInst(inst.getBpmnInstId()));
		assertEquals("suspend", inst(inst.getId()).get("STATUS_"));
		// Engine suspension states: 2 is suspended and 1 is active.
		assertEquals(2, tasks(inst.getId()).get(0).get("SUSPEND_STATE_"));
		assertTrue(service.isSuspendByInst(inst.getId()));
		// one log for the instance, one for its task
		assertEquals(2, count("IBPS_BPM_OPER_LOG WHERE PROC_INST_ID_ = ? AND OPER_TYPE_ = 'suspend'", inst.getId()));
		// A task of a suspended instance cannot be finished, and the instance cannot be suspended
		// a second time.
		assertThrows(SuspendException.class, () -> finish(taskId, "agree", "jinst1", "ok"));
		fails(ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND, () -> service.suspendProcInstInner(taskId));

		// Recover and suspend are also accepted by task id. recoverProcess below is a second path
		// to the same running state.
		assertTrue(service.batchRecoverProcInst(taskId));
		assertEquals("running", inst(inst.getId()).get("STATUS_"));
		assertEquals(1, tasks(inst.getId()).get(0).get("SUSPEND_STATE_"));
		assertTrue(service.batchSuspendProcInst(taskId));
		assertEquals("suspend", inst(inst.getId()).get("STATUS_"));
		taskManager.recoverProcess(taskId);
		assertEquals("running", inst(inst.getId()).get("STATUS_"));

		// Each empty id and each unknown task id fails with its own state code.
		fails(ERROR_BPMN_INST_ID, () -> service.suspendProcInst(""));
		fails(ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK, () -> service.batchSuspendProcInst(""));
		fails(ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK, () -> service.batchRecoverProcInst(""));
		fails(ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY, () -> service.suspendProcInstInner("jinst-none"));
		fails(ERROR_BPMN_NOT_FOUND_TASK, () -> taskManager.suspendProcess("jinst-none"));
		fails(ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR, () -> service.batchSuspendProcInst("jinst-none"));
	}

	@Test
	void end() throws Exception {
		setUp();
		IBpmProcInst inst = start("jinstOne", "jinst1", "jinst-e1");
		assertTrue(service.endProcInst(inst.getId()));
		Map<String, Object> his = jdbc.queryForMap("SELECT * FROM IBPS_BPM_INST_HIS WHERE ID_ = ?", inst.getId());
		assertEquals("end", his.get("STATUS_"));
		assertEquals("ebdProcess", his.get("RESULT_TYPE_"));
		assertNotNull(his.get("END_TIME_"));
		assertNotNull(his.get("DURATION_"));
		// Ending moves the instance to history and removes the instance row, its tasks, its
		// approvals and its engine executions.
		assertEquals(0, count("IBPS_BPM_INST WHERE ID_ = ?", inst.getId()));
		assertTrue(tasks(inst.getId()).isEmpty());
		assertEquals(0, count("IBPS_BPM_APPROVE WHERE PROC_INST_ID_ = ?", inst.getId()));
		assertEquals(0, count("ACT_RU_EXECUTION WHERE PROC_INST_ID_ = ?", inst.getBpmnInstId()));
		fails(ERROR_BPMN_INST_ID, () -> service.endProcInst(""));
	}

	@Test
	void endProcessByTask() throws Exception {
		setUp();
		IBpmProcInst parent = start("jinstParent", "jinst1", "jinst-m1");
		assertTrue(finish(task(parent.getId()), "agree", "jinst1", "ok"));
		String child = jdbc.queryForObject("SELECT ID_ FROM IBPS_BPM_INST WHERE PARENT_INST_ID_ = ?", String.class, parent.getId());
		String childTask = task(child);
		assertEquals(parent.getId(), service.getTopBpmProcInst(child).getId());
		String childBpmn = (String) inst(child).get("BPMN_INST_ID_");
		// The unknown id in the comma list is passed over. Ending the child's task also ends the
		// parent, and both go to history as manualend.
		taskManager.endProcessByTaskIds(childTask + ",jinst-none", "inner", "stop", "jinst1", false);
		for (String table : new String[] { "ACT_RU_EXECUTION", "ACT_RU_TASK" }) {
			assertEquals(0, count(table + " WHERE PROC_INST_ID_ IN (?, ?)", parent.getBpmnInstId(), childBpmn));
		}
		for (String id : new String[] { parent.getId(), child }) {
			Map<String, Object> his = jdbc.queryForMap("SELECT * FROM IBPS_BPM_INST_HIS WHERE ID_ = ?", id);
			assertEquals("manualend", his.get("STATUS_"));
			assertNotNull(his.get("DURATION_"));
			assertEquals(0, count("IBPS_BPM_INST WHERE ID_ = ?", id));
			assertTrue(tasks(id).isEmpty());
		}
		// The child gets one approval history row carrying the given opinion.
		assertEquals(1, count("IBPS_BPM_APPROVE_HIS WHERE PROC_INST_ID_ = ? AND STATUS_ = 'manualend' AND OPINION_ = 'stop'", child));
		assertEquals(0, count("IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", childTask));
		assertEquals(0, count("IBPS_BPM_TASK_LIST WHERE TASK_ID_ = ?", childTask));

		IBpmProcInst other = start("jinstOne", "jinst1", "jinst-m2");
		String otherTask = task(other.getId());
		login("jinst9", false);
		// jinst9 is not an executor of the task, so it may not end the process.
		fails(ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR, () -> taskManager.endProcessByTaskIds(otherTask, "inner", "stop", "jinst9", false));
		login("jinst1", false);
		service.suspendProcInst(other.getBpmnInstId());
		// A suspended instance cannot be ended through its task.
		fails(ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH, () -> taskManager.endProcessByTaskId(otherTask, "stop", "jinst1", Collections.singletonMap(otherTask, other.getId()), new HashMap<>(), false));
	}

	@Test
	void delete() throws Exception {
		setUp();
		deploy("one-task.xml", "jinstDel", "user1", "jinst1");
		IBpmProcInst draft = service.saveDraft(cmd("jinstDel", "jinst-x1"));

		IBpmProcInst parent = start("jinstParent", "jinst1", "jinst-x2");
		assertTrue(finish(task(parent.getId()), "agree", "jinst1", "ok"));
		String child = jdbc.queryForObject("SELECT ID_ FROM IBPS_BPM_INST WHERE PARENT_INST_ID_ = ?", String.class, parent.getId());
		String childBpmn = (String) inst(child).get("BPMN_INST_ID_");
		// an instance of a definition without rights is left out
		Map<String, Object> canDelete = bpmInstRepository.cannotDelete2(new DefaultQueryFilter(), "jinst1", parent.getId(), draft.getId());
		assertEquals(Collections.singletonList(parent.getId()), canDelete.get("canDeleteIds"));
		bpmInst.remove(draft.getId());
		assertEquals(0, count("IBPS_BPM_INST WHERE ID_ = ?", draft.getId()));
		// Removing the parent also removes its sub instance, the tasks, the approvals and the
		// engine executions of both, and logs one dropInst.
		bpmInst.removeByIds(new String[] { parent.getId() });
		assertEquals(1, count("IBPS_BPM_OPER_LOG WHERE PROC_INST_ID_ = ? AND OPER_TYPE_ = 'dropInst'", parent.getId()));
		assertEquals(0, count("IBPS_BPM_INST WHERE ID_ IN (?, ?)", parent.getId(), child));
		assertEquals(0, count("IBPS_BPM_TASK WHERE PROC_INST_ID_ IN (?, ?)", parent.getId(), child));
		assertEquals(0, count("IBPS_BPM_APPROVE WHERE PROC_INST_ID_ IN (?, ?)", parent.getId(), child));
		assertEquals(0, count("ACT_RU_EXECUTION WHERE PROC_INST_ID_ IN (?, ?)", parent.getBpmnInstId(), childBpmn));

		IBpmProcInst test = start("jinstDel", "jinst1", "jinst-x3");
		// Instances started here are test instances of jinstDel, so deleting by key removes them.
		service.delTestInstByDefKey("jinstDel");
		assertEquals(0, count("IBPS_BPM_INST WHERE ID_ = ?", test.getId()));
		assertEquals(0, count("ACT_RU_EXECUTION WHERE PROC_INST_ID_ = ?", test.getBpmnInstId()));

		fails(ERROR_BPMN_INST_ID, () -> service.delProcInst(""));
		fails(ERROR_BPMN_DEFINITION_KEY_EMPTY, () -> service.delTestInstByDefKey(""));
	}

	@Test
	void lookups() throws Exception {
		setUp();
		IBpmProcInst inst = start("jinstTwo", "jinst1", "jinst-q1");
		assertTrue(service.queryRequest("jinst1", new DefaultQueryFilter()).contains(inst.getId()));
		assertEquals(inst.getId(), service.getInfoByBizKey("jinst-q1").getId());
		assertEquals(inst.getId(), service.getProcInstByBpmnInst(inst.getBpmnInstId()).getId());
		assertEquals(inst.getId(), service.getByDefKeyBizKey("jinstTwo", "jinst-q1").getId());
		List<BpmInstPo> mine = bpmInstRepository.query(new DefaultQueryFilter(), "jinst1", false);
		assertTrue(mine.stream().anyMatch(i -> i.getId().equals(inst.getId())));
		// The rights filter limits the result to definitions jinst1 holds rights on.
		assertTrue(mine.stream().allMatch(i -> i.getProcDefKey().matches("jinstTwo|jinstParent")));
		assertTrue(bpmInstRepository.queryRunningStat(new DefaultQueryFilter(), "jinst1", false).stream()
				.anyMatch(v -> v.getProcDefKey().equals("jinstTwo") && v.getCount() > 0));
		// After the first finish the instance is still running at T2, and it appears in the
		// revocable and handled lists.
		assertTrue(finish(task(inst.getId()), "agree", "jinst1", "ok"));
		assertTrue(bpmInstRepository.queryRevokeIncludeSign("jinst1", new DefaultQueryFilter()).stream().anyMatch(i -> i.getId().equals(inst.getId())));
		assertTrue(service.queryHandled("jinst1", new DefaultQueryFilter()).contains(inst.getId()));
		assertTrue(bpmInstRepository.queryAllHandled(new DefaultQueryFilter()).stream().anyMatch(i -> i.getId().equals(inst.getId())));
		assertFalse(bpmInstRepository.findRequestIn7Days("jinst1").isEmpty());
		// The second finish ends the instance, so it shows as end and moves to the end-handled
		// list.
		assertTrue(finish(task(inst.getId()), "agree", "jinst1", "ok"));
		assertEquals("end", service.getInfoByBizKey("jinst-q1").getStatus());
		assertTrue(service.queryEndHandled("jinst1", new DefaultQueryFilter()).contains(inst.getId()));

		// An empty user gives an empty list instead of an error.
		assertTrue(service.getProcInstByUser("").isEmpty());
		fails(ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY, () -> service.getByTaskUser("jinst1", new ArrayList<>()));
		fails(ILLEGAL_ACCOUNT_ID_EMPTY, () -> service.getByTaskUser("", null));
		fails(ERROR_BPMN_BUSINESS_PRIMARY_KEY_EMPTY, () -> service.getInfoByBizKey(""));
		fails(ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM, () -> service.getInfoByBizKey("jinst-none"));
	}

	@Test
	void clear() throws Exception {
		setUp();
		IBpmProcInst h = start("jinstOne", "jinst1", "jinst-h1");
		String taskId = task(h.getId());
		// Reminder and supervise rows are tied to the instance so that clear has something to
		// remove.
		jdbc.update("INSERT INTO IBPS_BPM_TASK_REMINDER_REC(ID_, PROC_INST_ID_, TASK_ID_) VALUES ('jinst-r1', ?, ?)", h.getId(), taskId);
		jdbc.update("INSERT INTO IBPS_BPM_TASK_SUPERVISE_REC(ID_, PROC_INST_ID_, TASK_ID_) VALUES ('jinst-s1', ?, ?)", h.getId(), taskId);
		assertTrue(finish(taskId, "agree", "jinst1", "ok"));
		assertTrue(count("IBPS_BPM_EXEC WHERE PROC_INST_ID_ = ?", h.getId()) > 0);
		// For an ended instance, clear removes execution, reminder and supervise rows but keeps
		// the operation logs.
		bpmInstHis.clear();
		for (String table : new String[] { "EXEC", "TASK_REMINDER_REC", "TASK_SUPERVISE_REC" }) {
			assertEquals(0, count("IBPS_BPM_" + table + " WHERE PROC_INST_ID_ = ?", h.getId()));
		}
		assertTrue(count("IBPS_BPM_OPER_LOG WHERE PROC_INST_ID_ = ?", h.getId()) > 0);

		// These rows point to a task id that does not exist, which delExpired counts as expired.
		jdbc.update("INSERT INTO IBPS_BPM_TASK_REMINDER_REC(ID_, TASK_ID_) VALUES ('jinst-r2', 'jinst-gone')");
		jdbc.update("INSERT INTO IBPS_BPM_TASK_SUPERVISE_REC(ID_, TASK_ID_) VALUES ('jinst-s2', 'jinst-gone')");
		reminderRec.delExpired();
		superviseRec.delExpired();
		assertEquals(0, count("IBPS_BPM_TASK_REMINDER_REC WHERE ID_ = 'jinst-r2'")
				+ count("IBPS_BPM_TASK_SUPERVISE_REC WHERE ID_ = 'jinst-s2'"));
	}

}

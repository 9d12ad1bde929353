package com.lc.ibps.bpmn.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmCirculate;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

/** circulate a task for reading, notifications */
class BpmNotifyJobsTest extends BpmTestSupport {

	@Autowired
	BpmCirculate bpmCirculate;
	@Autowired
	BpmOperNotify bpmOperNotify;

	/**
	 * Seeds the three message templates, creates the users and deploys the notify definition, then
	 * starts an instance as jagent_n1. The caller picks the user9 account, so each test gets its
	 * own copy receiver.
	 */
	private IBpmProcInst startNotify(String defKey, String biz, String user9) throws Exception {
		// MERGE keyed on ID_ updates rows that already exist, so both tests can seed the same
		// templates without duplicate-key errors.
		jdbc.update("MERGE INTO IBPS_MSG_TEMPLATE(ID_, TYPE_KEY_, NAME_, SUBJECT_, PLAIN_, HTML_) KEY(ID_) VALUES "
				+ "('jagent-t1', 'bpmTaskCirculate', 'c', 'Read ${instSubject}', 'at ${nodeName}', '<b>${cause}</b>'), "
				+ "('jagent-t2', 'taskComplete', 'd', 'Done ${instSubject}', 'by ${nodeName}', '<i>${cause}</i>'), "
				+ "('jagent-t3', 'taskCreate', 'n', 'New task ${taskSubject}', 'new task ${nodeName}', '<p>new task ${nodeName}</p>')");
		login("jagent_n4", false);
		login(user9, false);
		login("jagent_n1", false);
		deploy("jagent-notify.xml", defKey, "user1", "jagent_n1", "user9", user9);
		return start(defKey, "jagent_n1", biz);
	}

	private boolean circulate(String taskId, List<String> users, String msgType) {
		return circulate(bpmTaskRepository.get(taskId), users, msgType);
	}

	private boolean circulate(BpmTaskPo task, List<String> users, String msgType) {
		// Clears the context first, so each call starts without state left over from an earlier
		// finish or circulate.
		BpmnContextUtil.cleanAll();
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd(task.getId(), "circulate");
		cmd.setCurUser("jagent_n1");
		cmd.setInstId(task.getProcInstId());
		cmd.setApprovalOpinion("please read");
		cmd.addTransitVars("bpmTask_", task);
		cmd.addTransitVars("processInstance", bpmInstRepository.get(task.getProcInstId()));
		cmd.addTransitVars("taskCirculateUsers_", users);
		cmd.addTransitVars("taskCirculateMessageType_", msgType);
		return taskActionService.finishTask(cmd);
	}

	private int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	/**
	 * Returns the state code of the BaseException the call must throw. The test fails if nothing
	 * is thrown or another exception type is thrown.
	 */
	private int state(Executable e) {
		return assertThrows(BaseException.class, e).getState();
	}

	@Test
	void circulateAndRead() throws Exception {
		IBpmProcInst inst = startNotify("jagentCirc", "jagent-circ", "jagent_n8");
		String taskId = (String) tasks(inst.getId()).get(0).get("ID_");
		BpmCirculateUtil.checkCirculateButton(taskId);
		assertTrue(circulate(taskId, Arrays.asList("jagent_n4"), "inner"));
		// Circulating neither ends the task nor adds one, so the instance still has exactly one
		// task.
		assertEquals(1, tasks(inst.getId()).size());
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM IBPS_BPM_CIRCULATE WHERE PROC_INST_ID_ = ?", inst.getId());
		assertEquals("bpmTaskCirculate", row.get("NOTIFY_TYPE_"));
		assertEquals("Task1", row.get("NODE_ID_"));
		// The HTML comes from the template '<b>${cause}</b>', with the approval opinion as cause.
		assertEquals("<b>please read</b>", row.get("NOTIFY_HTML_CONTENT_"));
		String id = (String) row.get("ID_");
		assertEquals("N", jdbc.queryForObject("SELECT IS_READ_ FROM IBPS_BPM_CIRCULATE_RECER WHERE NOTIFY_ID_ = ? AND RECEIVER_ID_ = 'jagent_n4'", String.class, id));
		Map<String, Object> msg = jdbc.queryForMap("SELECT * FROM IBPS_MSG_OUTBOX WHERE RECEIVERS_ = 'jagent_n4'");
		assertEquals("inner", msg.get("MSG_TYPE_"));
		assertEquals("<b>please read</b>", msg.get("CONTENT_"));
		bpmCirculate.read(id, "jagent_n4");
		assertEquals("Y", jdbc.queryForObject("SELECT IS_READ_ FROM IBPS_BPM_CIRCULATE_RECER WHERE NOTIFY_ID_ = ?", String.class, id));

		// checks: no readers, blank message type, no circulate button, task already done
		assertEquals(StateEnum.ERROR_BPMN_TASK_CIRCULATE_NO_USER.getCode(), state(() -> circulate(taskId, Collections.<String>emptyList(), "inner")));
		// A blank message type is still reported as success. The next two lines check that nothing
		// was stored or sent for jagent_n5.
		assertTrue(circulate(taskId, Arrays.asList("jagent_n5"), ""));
		assertEquals(1, count("SELECT COUNT(*) FROM IBPS_BPM_CIRCULATE WHERE PROC_INST_ID_ = ?", inst.getId()));
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_MSG_OUTBOX WHERE RECEIVERS_ = 'jagent_n5'"));
		// an SMS before the inner message: the inner message still goes to the user
		jdbc.update("MERGE INTO IBPS_PARTY_EMPLOYEE(ID_, ACCOUNT_, NAME_, MOBILE_) KEY(ID_) VALUES ('jagent_n6', 'jagent_n6', 'jagent_n6', '13900000006')");
		assertTrue(circulate(taskId, Arrays.asList("jagent_n6"), "sms,inner"));
		// The rows are ordered by receiver, so the mobile number sorts ahead of the account id.
		// The SMS goes to the number and the inner message to the account.
		assertEquals(Arrays.asList("13900000006/sms", "jagent_n6/inner"), jdbc.queryForList(
				"SELECT CONCAT(RECEIVERS_, '/', MSG_TYPE_) FROM IBPS_MSG_OUTBOX WHERE RECEIVERS_ IN ('13900000006', 'jagent_n6') ORDER BY RECEIVERS_", String.class));
		// Snapshot of the task while it is still open, reused after it is finished.
		BpmTaskPo done = bpmTaskRepository.get(taskId);
		assertTrue(finish(taskId, "agree", "jagent_n1", "ok"));
		String task2 = (String) tasks(inst.getId()).get(0).get("ID_");
		assertEquals(StateEnum.ERROR_BPMN_NODE_NOT_DESIGNATE_BUTTON.getCode(), state(() -> BpmCirculateUtil.checkCirculateButton(task2)));
		assertEquals(StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getCode(), state(() -> circulate(done, Arrays.asList("jagent_n4"), "inner")));
	}

	@Test
	void completionCopyAndRead() throws Exception {
		IBpmProcInst inst = startNotify("jagentCopy", "jagent-copy", "jagent_n9");
		// assignment notice for the new assignee, through the node's notify type and the taskCreate template
		assertEquals(Arrays.asList("taskCreate"), jdbc.queryForList("SELECT TEMPLATE_KEY_ FROM IBPS_MSG_OUTBOX WHERE RECEIVERS_ = 'jagent_n1' AND MSG_TYPE_ = 'inner'", String.class));
		// its text rendered from the template, the starter as sender
		Map<String, Object> notice = jdbc.queryForMap("SELECT * FROM IBPS_MSG_OUTBOX WHERE RECEIVERS_ = 'jagent_n1' AND MSG_TYPE_ = 'inner'");
		// The subject renders ${taskSubject} as the task's own SUBJECT_.
		assertEquals("New task " + tasks(inst.getId()).get(0).get("SUBJECT_"), notice.get("SUBJECT_"));
		assertEquals("<p>new task Approve</p>", notice.get("CONTENT_"));
		assertEquals("jagent_n1", notice.get("SENDER_ID_"));
		assertTrue(finish((String) tasks(inst.getId()).get(0).get("ID_"), "agree", "jagent_n1", "fine"));
		// Finishing Task1 stores one copy notice, rendered from '<i>${cause}</i>' with the opinion
		// "fine".
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM IBPS_BPM_OPER_NOTIFY WHERE PROC_INST_ID_ = ?", inst.getId());
		assertEquals("cc", row.get("NOTIFY_TYPE_"));
		assertEquals("<i>fine</i>", row.get("NOTIFY_HTML_CONTENT_"));
		String id = (String) row.get("ID_");
		assertEquals("N", jdbc.queryForObject("SELECT IS_READ_ FROM IBPS_BPM_OPER_NOTIFY_RECER WHERE NOTIFY_ID_ = ? AND RECEIVER_ID_ = 'jagent_n9'", String.class, id));
		// node without notify plugin: nothing more stored
		assertTrue(finish((String) tasks(inst.getId()).get(0).get("ID_"), "agree", "jagent_n1", "fine"));
		assertEquals(1, count("SELECT COUNT(*) FROM IBPS_BPM_OPER_NOTIFY WHERE PROC_INST_ID_ = ?", inst.getId()));
		// inner sent; sms skipped (no mobile number)
		assertEquals(Arrays.asList("inner"), jdbc.queryForList("SELECT MSG_TYPE_ FROM IBPS_MSG_OUTBOX WHERE RECEIVERS_ = 'jagent_n9'", String.class));
		bpmOperNotify.read(id, "jagent_n9");
		assertEquals("Y", jdbc.queryForObject("SELECT IS_READ_ FROM IBPS_BPM_OPER_NOTIFY_RECER WHERE NOTIFY_ID_ = ?", String.class, id));
	}

}

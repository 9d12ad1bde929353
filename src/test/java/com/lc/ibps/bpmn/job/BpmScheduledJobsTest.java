package com.lc.ibps.bpmn.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.domain.BpmAutoStart;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.job.runner.SuperviseRunner;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;

/** the platform's timer server calls these jobs; the tests call them as it would */
class BpmScheduledJobsTest extends BpmTestSupport {

	/**
	 * REMIND_TYPE_ 1 counts reminders sent; 2 counts due actions run.
	 */
	private static final String RECS = "SELECT COUNT(*) FROM IBPS_BPM_TASK_REMINDER_REC WHERE PROC_INST_ID_ = ? AND REMIND_TYPE_ = ?";

	@Autowired
	private ReminderDomain reminderDomain;
	@Autowired
	private BpmTaskReminder bpmTaskReminder;
	@Autowired
	private AutoStartDomain autoStartDomain;
	@Autowired
	private BpmAutoStart bpmAutoStart;
	@Autowired
	private SuperviseDomain superviseDomain;
	@Autowired
	private BpmTaskSupervise bpmTaskSupervise;
	@Autowired
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;

	/** deploys, sets a reminder (every minute, twice, due after 2 minutes) on the nodes, starts an instance with business data */
	private String remind(String xml, String defKey, String dueAction, String cond, String relNodeId, String... nodes) throws Exception {
		login("jjobU1", false);
		// MERGE so a repeated call does not fail on the existing key.
		jdbc.update("MERGE INTO IBPS_BO_DEF(ID_, CODE_, VERSION_) KEY(ID_) VALUES ('jjobBo', 'jjobBo', 1)");
		String defId = deploy(xml, defKey, "user1", "jjobU1").getId();
		for (String node : nodes) {
			BpmTaskReminderPo r = new BpmTaskReminderPo();
			r.setProcDefId(defId);
			r.setNodeId(node);
			r.setRelNodeId(relNodeId == null ? node : relNodeId);
			r.setRelNodeEvent("create");
			r.setRelTimeType("caltime");
			r.setCronExpression(cond);
			// Starts at 0, repeats every 1 minute, sends 2 times, and is due after 2 minutes.
			r.setStartTime(0);
			r.setInterval(1);
			r.setSendTimes(2);
			r.setDueTime(2);
			r.setDueAction(dueAction);
			r.setMsgTypeHtml("inner");
			r.setHtml("please handle {title}");
			bpmTaskReminder.create(r);
		}
		// the start saves the business data and its link to the instance (jjob-par.xml has no form)
		return start(defKey, "jjobU1", defKey, xml.contains("-bo-") ? "{}" : null).getId();
	}

	private int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	/** as if the tasks had been created so many seconds ago */
	private void age(String instId, int seconds) {
		// The negative offset moves the start back. For example, 90 gives a task 90 seconds old.
		jdbc.update("UPDATE IBPS_BPM_EXEC SET START_TIME_ = DATEADD('SECOND', ?, CURRENT_TIMESTAMP) WHERE PROC_INST_ID_ = ?", -seconds, instId);
	}

	@Test
	void reminderRemindsTwiceThenRunsDueAction() throws Exception {
		String instId = remind("jjob-bo-task.xml", "jjobRemind", "auto-next", null, null, "Task1");
		String taskId = (String) tasks(instId).get(0).get("ID_");
		String msgs = "SELECT COUNT(*) FROM IBPS_MSG_OUTBOX WHERE SUBJECT_ = '催办信息' AND RECEIVERS_ = 'jjobU1' AND CONTENT_ = 'please handle jjobRemind'";
		// The first run sends one reminder. The second, within the minute, sends none.
		reminderDomain.execute();
		reminderDomain.execute();
		assertEquals(1, count(msgs));
		// At 90 seconds the second reminder is due, which reaches sendTimes 2.
		age(instId, 90);
		reminderDomain.execute();
		assertEquals(2, count(msgs));
		assertEquals(2, count(RECS + " AND USER_ID_ = 'jjobU1'", instId, 1));
		// At 150 seconds, past due, no more messages are sent. auto-next completes the task as
		// auditor -1 and records one due action.
		age(instId, 150);
		reminderDomain.execute();
		assertEquals(2, count(msgs));
		assertEquals(0, tasks(instId).size());
		assertEquals(1, count(RECS, instId, 2));
		assertEquals("-1 催办到期执行动作【自动下一个任务】", jdbc.queryForObject("SELECT CONCAT(AUDITOR_, ' ', OPINION_) FROM IBPS_BPM_APPROVE_HIS WHERE TASK_ID_ = ?", String.class, taskId));
	}

	@Test
	void reminderSkipsAndDoesNotRepeat() throws Exception {
		String falseCond = remind("jjob-bo-task.xml", "jjobRemindCond", "auto-next", "return 1 == 2", null, "Task1");
		String noStart = remind("jjob-bo-task.xml", "jjobRemindRel", "auto-next", null, "NoSuchNode", "Task1");
		String noAction = remind("jjob-bo-task.xml", "jjobRemindNo", "no-action", null, null, "Task1");
		String par = remind("jjob-par.xml", "jjobRemindEnd", "end-process", null, null, "Task1", "Task2");
		String workTime = remind("jjob-bo-task.xml", "jjobRemindWork", "no-action", null, null, "Task1");
		// Working time is not calculated here, so this instance gets no reminder.
		jdbc.update("UPDATE IBPS_BPM_TASK_REMINDER SET REL_TIME_TYPE_ = 'worktime' WHERE PROC_DEF_ID_ = (SELECT PROC_DEF_ID_ FROM IBPS_BPM_INST WHERE ID_ = ?)", workTime);
		for (String instId : new String[] { falseCond, noStart, noAction, par, workTime }) {
			age(instId, 150);
		}
		reminderDomain.execute();
		reminderDomain.execute();
		// no reminder on a condition that fails, a start node not reached, or working time (not calculated here)
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_TASK_REMINDER_REC WHERE PROC_INST_ID_ IN (?, ?) OR PROC_INST_ID_ = ? AND REMIND_TYPE_ = 1", falseCond, noStart, workTime));
		// Each of these three keeps its one task. no-action records the due action but leaves the
		// task.
		assertEquals(3, tasks(falseCond).size() + tasks(noStart).size() + tasks(noAction).size());
		assertEquals(1, count(RECS, noAction, 2));
		// end-process ends both parallel branches, and the instance ends as manualend.
		assertEquals(0, tasks(par).size());
		assertEquals("manualend", jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_INST_HIS WHERE ID_ = ?", String.class, par));
	}

	private BpmAutoStartPo autoStart(String boCode, String startUser) {
		BpmAutoStartPo po = new BpmAutoStartPo();
		po.setBoCode(boCode);
		po.setFormKey("jjobForm");
		po.setStartUser(startUser);
		// The group, name and trigger that execute() looks the job up by.
		po.setJobs("[{\"group\":\"jjobG\",\"jobName\":\"jjobJ\",\"trigName\":\"jjobT\"}]");
		return po;
	}

	/** the designer's global settings: attribute autoStart and the auto-start JSON */
	private BpmDefineGlobal global(String flag) {
		BpmDefineGlobal global = new BpmDefineGlobal();
		global.setAttributes(Collections.singletonList(new Attribute("autoStart", flag)));
		global.setAutoStart(JacksonUtil.toJsonString(autoStart("jjobBo", "jjobU1")));
		return global;
	}

	@Test
	void autoStartStartsTheBoundDefinition() throws Exception {
		login("jjobU1", false);
		String defId = deploy("one-task.xml", "jjobAuto", "user1", "jjobU1").getId();
		bpmAutoStart.save(defId, global("true"));
		assertEquals("jjobG jjobJ jjobT", jdbc.queryForObject("SELECT CONCAT(j.GROUP_, ' ', j.JOB_NAME_, ' ', j.TRIG_NAME_) FROM IBPS_BPM_AUTO_START a "
				+ "JOIN IBPS_BPM_AUTO_START_JOB j ON j.AUTO_ID_ = a.ID_ WHERE a.DEF_ID_ = ?", String.class, defId));
		autoStartDomain.execute("jjobG", "jjobJ", "jjobT");
		assertEquals(1, count("SELECT COUNT(*) FROM IBPS_BPM_TASK t JOIN IBPS_BPM_INST i ON i.ID_ = t.PROC_INST_ID_ WHERE i.PROC_DEF_ID_ = ? AND i.CREATE_BY_ = 'jjobU1'", defId));
	}

	@Test
	void autoStartConfigurationChecks() throws Exception {
		login("jjobU1", false);
		String defId = deploy("one-task.xml", "jjobAuto2", "user1", "jjobU1").getId();
		bpmAutoStart.save(defId, global("true"));
		// An unknown job name starts nothing.
		autoStartDomain.execute("jjobG", "jjobNoJob", "jjobT");
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_INST WHERE PROC_DEF_ID_ = ?", defId));
		// Saving with autoStart false removes the configuration.
		bpmAutoStart.save(defId, global("false"));
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_AUTO_START WHERE DEF_ID_ = ?", defId));
		jdbc.update("MERGE INTO IBPS_BO_DEF(ID_, CODE_, VERSION_) KEY(ID_) VALUES ('jjobBo', 'jjobBo', 1)");
		jdbc.update("MERGE INTO IBPS_FORM_DEF(ID_, FORM_KEY_, BO_CODE_) KEY(ID_) VALUES ('jjobForm', 'jjobForm', 'jjobBo')");
		BpmDefinePo imported = new BpmDefinePo();
		imported.setDefId(defId);
		// A BO with no matching row imports nothing. An unknown start user is still imported,
		// stored as "1".
		imported.setBpmAutoStart(autoStart("jjobNoBo", "jjobU1"));
		bpmAutoStart.importBpmAutoStart(imported);
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_AUTO_START WHERE DEF_ID_ = ?", defId));
		imported.setBpmAutoStart(autoStart("jjobBo", "jjobNobody"));
		bpmAutoStart.importBpmAutoStart(imported);
		assertEquals("1", jdbc.queryForObject("SELECT START_USER_ FROM IBPS_BPM_AUTO_START WHERE DEF_ID_ = ?", String.class, defId));
	}

	private BpmTaskSuperviseUserPo superviseUser(String type, String partyId, String script) {
		BpmTaskSuperviseUserPo user = new BpmTaskSuperviseUserPo();
		// The fixed id is replaced on save, so both stored rows have other ids.
		user.setId("jjobKept");
		user.setPartyType(type);
		user.setPartyId(partyId);
		user.setPartyAlias(script);
		user.setHrScriptName(script == null ? null : "leader");
		return user;
	}

	/** a supervise setting (after one reminder, once, to the org's users and a script's user) on the reminder of an instance's Task1 */
	private BpmTaskSupervisePo supervise(String instId, String cond) {
		BpmTaskSupervisePo supervise = new BpmTaskSupervisePo();
		supervise.setReminderId(jdbc.queryForObject("SELECT r.ID_ FROM IBPS_BPM_TASK_REMINDER r JOIN IBPS_BPM_INST i ON i.PROC_DEF_ID_ = r.PROC_DEF_ID_ WHERE i.ID_ = ?", String.class, instId));
		supervise.setCronExpression(cond);
		supervise.setTriggerRemindCount(1);
		supervise.setSendTimes(1);
		// Sent once, after one reminder, starting at 0 with interval 1.
		supervise.setStartTime(0L);
		supervise.setInterval(1L);
		supervise.setMsgTypeHtml("inner");
		supervise.setHtml("supervise {title}");
		supervise.setBpmTaskSuperviseUserList(Arrays.asList(superviseUser("org", "jjobOrg", null), superviseUser("hrScript", null, "return 'jjobU3'")));
		bpmTaskSupervise.saveCascade(supervise);
		return supervise;
	}

	@Test
	void superviseSavedThenSentAfterAReminder() throws Exception {
		login("jjobU2", false);
		jdbc.update("MERGE INTO IBPS_PARTY_ENTITY(ID_, NAME_, PARTY_TYPE_) KEY(ID_) VALUES ('jjobOrg', 'JJob Org', 'org')");
		jdbc.update("MERGE INTO IBPS_PARTY_REL(USER_ID_, ENTITY_ID_, ENTITY_TYPE_) KEY(USER_ID_, ENTITY_ID_) VALUES ('jjobU2', 'jjobOrg', 'org')");
		String instId = remind("jjob-bo-task.xml", "jjobSupervise", "no-action", null, null, "Task1");
		BpmTaskSupervisePo supervise = supervise(instId, null);
		assertEquals(2, count("SELECT COUNT(*) FROM IBPS_BPM_TASK_SUPERVISE_USER WHERE SUPERVISE_ID_ = ? AND ID_ <> 'jjobKept'", supervise.getId()));
		StringBuilder users = new StringBuilder();
		for (BpmTaskSuperviseUserPo user : bpmTaskSuperviseRepository.get(supervise.getId()).getBpmTaskSuperviseUserList()) {
			users.append(user.getPartyName()).append('/').append(user.getPartyTypeName()).append(';');
		}
		assertEquals("JJob Org/组织;leader/人员脚本;", users.toString());

		// A record whose task does not exist is removed on the next run.
		jdbc.update("INSERT INTO IBPS_BPM_TASK_SUPERVISE_REC(ID_, TASK_ID_) VALUES ('jjobExpired', 'jjobNoTask')");
		String msgs = "SELECT COUNT(*) FROM IBPS_MSG_OUTBOX WHERE SUBJECT_ = '督办信息' AND CONTENT_ = 'supervise jjobSupervise' AND RECEIVERS_ IN ('jjobU2', 'jjobU3')";
		// Before any reminder nothing is sent.
		assertNull(new SuperviseRunner(superviseDomain, null, "-999").call());
		assertEquals(0, count(msgs));
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_TASK_SUPERVISE_REC WHERE ID_ = 'jjobExpired'"));
		reminderDomain.execute();
		// After one reminder the first run sends to the org's user and the script's user. The
		// second sends nothing more, as sendTimes is 1.
		assertNull(new SuperviseRunner(superviseDomain, null, "-999").call());
		assertNull(new SuperviseRunner(superviseDomain, null, "-999").call());
		assertEquals(2, count(msgs));
		assertEquals(2, count("SELECT COUNT(*) FROM IBPS_BPM_TASK_SUPERVISE_REC WHERE PROC_INST_ID_ = ? AND SUPERVISE_TYPE_ = 1", instId));
	}

	@Test
	void superviseChecks() throws Exception {
		String instId = remind("jjob-bo-task.xml", "jjobSuperviseBad", "no-action", null, null, "Task1");
		// An invalid Groovy condition makes the runner return a non-null result.
		BpmTaskSupervisePo supervise = supervise(instId, "this is not groovy (");
		reminderDomain.execute();
		try {
			assertNotNull(new SuperviseRunner(superviseDomain, null, "-999").call());
			// With the party table renamed, loading the supervise users fails. finally restores
			// the table and removes the supervise for later tests.
			jdbc.execute("ALTER TABLE IBPS_PARTY_ENTITY RENAME TO IBPS_PARTY_ENTITY_JJOB");
			assertThrows(NotRequiredI18nException.class, () -> bpmTaskSuperviseRepository.get(supervise.getId()));
		} finally {
			jdbc.execute("ALTER TABLE IBPS_PARTY_ENTITY_JJOB RENAME TO IBPS_PARTY_ENTITY");
			bpmTaskSupervise.deleteByReminderId(supervise.getReminderId());
		}
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_TASK_SUPERVISE_USER WHERE SUPERVISE_ID_ = ?", supervise.getId()));
	}
}

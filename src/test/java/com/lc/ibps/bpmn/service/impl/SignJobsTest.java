package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.service.SignService;
import com.lc.ibps.bpmn.domain.BpmTask;

class SignJobsTest extends BpmTestSupport {

	@Autowired
	private SignService signService;
	@Autowired
	private BpmTask bpmTask;

	/** an instance of the sign design whose Task1 is agreed: its Sign1 tasks, jt1's first */
	private String[] signTasks(String key, String follow, String decide) throws Exception {
		login("jt2", false);
		login("jt1", false);
		deploy("jtask-sign.xml", key, "user1", "jt1", "user2", "jt2", "follow", follow, "decide", decide);
		String inst = start(key, "jt1", key + "-biz").getId();
		assertTrue(finish(tasks(inst).get(0).get("ID_").toString(), "agree", "jt1", "ok"));
		String[] r = new String[3];
		r[0] = inst;
		for (Map<String, Object> t : tasks(inst)) {
			String id = (String) t.get("ID_");
			String user = jdbc.queryForObject("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", String.class, id);
			r["jt1".equals(user) ? 1 : 2] = id;
		}
		return r;
	}

	private Object var(String table, String name, String inst) {
		return jdbc.queryForObject("SELECT TEXT_ FROM " + table + " WHERE NAME_ = ? AND PROC_INST_ID_ = (SELECT BPMN_INST_ID_ FROM IBPS_BPM_INST WHERE ID_ = ?)", Object.class, name, inst);
	}

	@Test
	void voteCompletes() throws Exception {
		String[] s = signTasks("jtaskSign", "complete", "agree");
		assertTrue(finish(s[1], "agree", "jt1", "yes"));
		List<Map<String, Object>> tasks = tasks(s[0]);
		assertEquals(1, tasks.size());
		assertEquals("Task2", tasks.get(0).get("NODE_ID_"));
		assertEquals("agree", jdbc.queryForObject("SELECT SIGN_RESULT_ FROM IBPS_BPM_TASK_SIGN WHERE TASK_ID_ = ?", String.class, s[1]));
		assertEquals("agreeSignPassCancel", jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", String.class, s[2]));
		assertEquals("agree", var("ACT_HI_VARINST", "signResult_Sign1", s[0]));
		// Task2 is not a sign node: no signer can be added
		ResultMessage m = bpmTask.addSignTask(ContextUtil.getCurrentUser(), false, (String) tasks.get(0).get("ID_"), new String[] { "jt3" }, new String[0], "x");
		assertEquals("当前节点不是会签节点!", m.getMessage());

		// 反对决策：反对票达到投票数时会签不通过
		s = signTasks("jtaskSignRefuse", "complete", "refuse");
		assertTrue(finish(s[1], "oppose", "jt1", "no"));
		assertEquals("opposeSignNoPassCancel", jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", String.class, s[2]));
		assertEquals("oppose", var("ACT_HI_VARINST", "signResult_Sign1", s[0]));
	}

	@Test
	void waitMode() throws Exception {
		String[] s = signTasks("jtaskSignWait", "wait", "agree");
		assertTrue(finish(s[1], "agree", "jt1", "yes"));
		List<Map<String, Object>> tasks = tasks(s[0]);
		assertEquals(1, tasks.size());
		assertEquals(s[2], tasks.get(0).get("ID_"));
	}

	@Test
	void addSigner() throws Exception {
		String[] s = signTasks("jtaskAddSign", "complete", "agree");
		// a fresh caller: nothing left on the thread by the calls before
		BpmnContextUtil.cleanAll();
		ContextUtil.cleanAll();
		login("jt3", false);
		login("jt1", false);
		assertEquals("没有指定执行人!", bpmTask.addSignTask(ContextUtil.getCurrentUser(), false, s[1], new String[0], new String[0], "x").getMessage());
		assertEquals("指定的人员已存在!", bpmTask.addSignTask(ContextUtil.getCurrentUser(), false, s[1], new String[] { "jt2" }, new String[0], "x").getMessage());
		ResultMessage m = bpmTask.addSignTask(ContextUtil.getCurrentUser(), false, s[1], new String[] { "jt3" }, new String[0], "more");
		assertTrue(m.isSuccess());
		assertEquals("补签成功!", m.getMessage());
		assertEquals(3, tasks(s[0]).size());
		Map<String, Object> added = jdbc.queryForMap("SELECT * FROM IBPS_BPM_TASK_SIGN WHERE INST_ID_ = ? AND QUALIFIED_ID_ = 'jt3'", s[0]);
		assertEquals("no", added.get("VOTE_RESULT_"));
		// the added task's trail entry copies the source task's, and jt3 has it to do
		assertEquals(jdbc.queryForObject("SELECT NODE_ID_ FROM IBPS_BPM_EXEC WHERE TASK_ID_ = ?", String.class, s[1]),
				jdbc.queryForObject("SELECT NODE_ID_ FROM IBPS_BPM_EXEC WHERE TASK_ID_ = ?", String.class, added.get("TASK_ID_")));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_TASK_LIST WHERE TASK_ID_ = ? AND ASSIGNER_ = 'jt3'", Integer.class, added.get("TASK_ID_")));
		assertEquals(jdbc.queryForObject("SELECT BATCH_ FROM IBPS_BPM_TASK_SIGN WHERE TASK_ID_ = ?", String.class, s[1]), added.get("BATCH_"));
		assertEquals("allowAddSign", jdbc.queryForObject("SELECT PRIVILEGE_ FROM IBPS_BPM_TASK_SIGN WHERE TASK_ID_ = ?", String.class, s[1]));
		assertEquals("3", var("ACT_RU_VARIABLE", "nrOfInstances", s[0]));
	}
}

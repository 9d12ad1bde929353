package com.lc.ibps.bpmn.activiti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

class EngineGlueTest extends BpmTestSupport {

	@Test
	void deployStartCompleteEnd() throws Exception {
		login("g1", false);
		// Fills ${user1} of one-task.xml with g1, so Task1 is assigned to the logged-in user.
		BpmDefinePo def = deploy("one-task.xml", "glueOne", "user1", "g1");
		assertEquals("deploy", jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_DEFINE WHERE ID_ = ?", String.class, def.getId()));
		assertNotNull(def.getBpmnDefId());

		IBpmProcInst inst = start("glueOne", "g1", "biz-glue");
		assertNotNull(inst.getBpmnInstId());
		List<Map<String, Object>> tasks = tasks(inst.getId());
		assertEquals(1, tasks.size());
		assertEquals("Task1", tasks.get(0).get("NODE_ID_"));
		String taskId = (String) tasks.get(0).get("ID_");
		assertEquals("g1", jdbc.queryForObject("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", String.class, taskId));

		assertTrue(finish(taskId, "agree", "g1", "ok"));
		assertTrue(tasks(inst.getId()).isEmpty());
		// Counts engine executions by the BPMN instance id, not the platform id. Zero means the
		// engine run has ended.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM ACT_RU_EXECUTION WHERE PROC_INST_ID_ = ?", Integer.class, inst.getBpmnInstId()));
		// The ended instance is read from the history table by its platform id.
		assertEquals("end", jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_INST_HIS WHERE ID_ = ?", String.class, inst.getId()));
		assertEquals("agree", jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_APPROVE_HIS WHERE TASK_ID_ = ?", String.class, taskId));
	}

}

package com.lc.ibps.bpmn.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.entity.GatewayMetJoinEventModel;
import org.activiti.engine.impl.event.GatewayMetJoinEvent;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmExecService;

/** execution trail, call-activity start/end and parallel join events */
class BpmExecEventJobsTest extends BpmTestSupport {

	@Autowired
	private BpmExecService execService;
	@Autowired
	private ApplicationContext context;

	@Test
	void callActivityAndJoin() throws Exception {
		login("jm1", false);
		deploy("one-task.xml", "jmiscSub", "user1", "jm1");
		deploy("jmisc-parent.xml", "jmiscMain", "sub", "jmiscSub", "u", "jm1", "mi", "");
		String id = start("jmiscMain", "jm1", "jmisc-b1").getId();
		assertEquals("callSubProc", approval(id, "CallA"));
		String subId = jdbc.queryForObject("SELECT ID_ FROM IBPS_BPM_INST WHERE PARENT_INST_ID_ = ?", String.class, id);
		assertEquals(id, jdbc.queryForObject("SELECT SUP_INST_ID_ FROM IBPS_BPM_APPROVE WHERE PROC_INST_ID_ = ?", String.class, subId));

		assertTrue(finish((String) tasks(subId).get(0).get("ID_"), "agree", "jm1", "ok"));
		assertEquals("complete", approval(id, "CallA"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_EXEC WHERE NODE_ID_ = 'subEndGateway-CallA'"
				+ " AND NODE_TYPE_ = 'subEndGateway' AND EXEC_STATUS_ = 1 AND PROC_INST_ID_ = ?", Integer.class, subId));

		List<Map<String, Object>> tasks = tasks(id);
		assertEquals(2, tasks.size());
		assertTrue(finish((String) tasks.get(0).get("ID_"), "agree", "jm1", "ok"));
		assertEquals(0, join(id));
		// pop to a node that has no completed execution
		BaseException e = assertThrows(BaseException.class,
				() -> execService.pop(id, "TaskA", null, null, "Join", null, "jm1"));
		assertEquals(StateEnum.ERROR_BPMN_NODE_GOAL_EXECUTION_INFORMATION_DATA_NO_FOUND.getCode(), e.getState());
		assertTrue(finish((String) tasks.get(1).get("ID_"), "agree", "jm1", "ok"));
		assertEquals(1, join(id));
		assertEquals("end", jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_INST_HIS WHERE ID_ = ?", String.class, id));

		// a join event for an unknown instance is ignored
		int rows = jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_EXEC", Integer.class);
		context.publishEvent(new GatewayMetJoinEvent(new GatewayMetJoinEventModel("jmisc-none", "Join", "join", "parallelGateway")));
		assertEquals(rows, (int) jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_EXEC", Integer.class));

		// push of a task whose node is not in the definition
		String defId = jdbc.queryForObject("SELECT PROC_DEF_ID_ FROM IBPS_BPM_INST_HIS WHERE ID_ = ?", String.class, id);
		BpmDelegateTask task = (BpmDelegateTask) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BpmDelegateTask.class },
				(p, m, a) -> "getTaskDefinitionKey".equals(m.getName()) ? "jmiscNone" : "multiInstanceType".equals(m.getName())
						? MultiInstanceType.NO : "getVariable".equals(m.getName()) && "processDefId_".equals(a[0]) ? defId
						: "getVariable".equals(m.getName()) && "instanceId_".equals(a[0]) ? id : null);
		e = assertThrows(BaseException.class, () -> execService.push(task));
		assertEquals(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getCode(), e.getState());
	}

	/** a multi-instance call activity whose completion condition counts the completed instances: one of two is enough */
	@Test
	void multiInstanceCallCompletes() throws Exception {
		login("jm2", false);
		login("jm1", false);
		deploy("one-task.xml", "jmiscMiSub", "user1", "jm1");
		for (String seq : new String[] { "true", "false" }) {
			String key = "jmiscMi" + seq;
			deploy("jmisc-parent.xml", key, "sub", "jmiscMiSub", "u", "jm1", "mi", MI.replace("SEQ", seq));
			String id = start(key, "jm1", key + "-b").getId();
			String subId = jdbc.queryForList("SELECT ID_ FROM IBPS_BPM_INST WHERE PARENT_INST_ID_ = ?", String.class, id).get(0);
			assertTrue(finish((String) tasks(subId).get(0).get("ID_"), "agree", "jm1", "ok"));
			assertEquals(2, tasks(id).size(), seq);
		}
	}

	private static final String MI = "<extensionElements><bpm:plugins><bpm:userAssign>[{\"name\":\"r\",\"calcs\":[{\"pluginType\":\"user\",\"source\":\"spec\",\"ids\":\"jm1,jm2\",\"names\":\"jm1,jm2\"}]}]</bpm:userAssign></bpm:plugins></extensionElements>"
			+ "<multiInstanceLoopCharacteristics isSequential=\"SEQ\"><completionCondition>${nrOfCompletedInstances >= 1}</completionCondition></multiInstanceLoopCharacteristics>";

	private String approval(String instId, String node) {
		return jdbc.queryForObject("SELECT STATUS_ FROM IBPS_BPM_APPROVE WHERE PROC_INST_ID_ = ? AND TASK_KEY_ = ?", String.class, instId, node);
	}

	private int join(String instId) {
		return jdbc.queryForObject("SELECT EXEC_STATUS_ FROM IBPS_BPM_EXEC WHERE PROC_INST_ID_ = ? AND NODE_ID_ = 'Join'", Integer.class, instId);
	}
}

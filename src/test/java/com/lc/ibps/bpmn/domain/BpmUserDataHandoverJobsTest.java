package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.model.statistics.handover.DefaultHandoverMessage;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;
import com.lc.ibps.bpmn.utils.BpmUserDataHandoverUtil;

class BpmUserDataHandoverJobsTest extends BpmTestSupport {

	private static final String LOGS = "SELECT CONTENT_ FROM IBPS_BPM_USER_DATA_HANDOVER_LOG WHERE HANDOVER_ID_ = ? ORDER BY CONTENT_";

	@Autowired
	private BpmUserDataHandover bpmUserDataHandover;

	private void handover(String from, String to, String scope) {
		bpmUserDataHandover.userHandover(new DefaultHandoverMessage<Object>(from, "employee", to, "employee", "inner"), scope);
	}

	private void agent(String id, String delegator, String agenter) {
		jdbc.update("INSERT INTO IBPS_BPM_AGENT(ID_, TITLE_, DELEGATOR_ID_, AGENTER_ID_, IS_ENABLED_) VALUES (?, ?, ?, ?, 'enabled')", id, id, delegator, agenter);
	}

	private void assertState(StateEnum state, Runnable call) {
		assertEquals(state.getCode(), assertThrows(BaseException.class, call::run).getState());
	}

	@Test
	void pendingTaskHandedOver() throws Exception {
		login("jjobH8", false);
		login("jjobH1", false);
		deploy("one-task.xml", "jjobHandover", "user1", "jjobH1");
		String instId = start("jjobHandover", "jjobH1", "jjob-h").getId();
		String taskId = (String) tasks(instId).get(0).get("ID_");
		login("jjobOp", true);
		handover("jjobH1", "jjobH8", "pending");
		assertEquals("jjobH8", jdbc.queryForObject("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", String.class, taskId));
		String qualfieds = jdbc.queryForObject("SELECT QUALFIEDS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", String.class, taskId);
		assertTrue(qualfieds.contains("jjobH8") && !qualfieds.contains("jjobH1"), qualfieds);
		assertEquals(Collections.singletonList("待办【jjobHandover】(Approve)由jjobH1移交给jjobH8"), jdbc.queryForList(LOGS, String.class, "jjobH1"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_MSG_OUTBOX WHERE RECEIVERS_ = 'jjobOp' AND MSG_TYPE_ = 'inner' AND TEMPLATE_KEY_ = 'bpmUserHandover' AND VARS_ LIKE '%jjobH1%'", Integer.class));
	}

	@Test
	void customSqlTypeHandedOver() {
		login("jjobC1", false);
		login("jjobC8", false);
		login("jjobOp", true);
		agent("jjobc", "jjobC0", "jjobC1");
		BpmUserDataHandoverPo po = new BpmUserDataHandoverPo();
		po.setType("jjobAgenter");
		po.setTypeName("agenter");
		po.setQuerySql("SELECT ID_ FROM IBPS_BPM_AGENT WHERE AGENTER_ID_ = '${handoverId}'");
		po.setUpdateSql("UPDATE IBPS_BPM_AGENT SET AGENTER_ID_ = '${recipientId}' WHERE ID_ in (ID_)");
		po.setLogTemplate("${typeName}: ${handoverName} -> ${recipientName}");
		bpmUserDataHandover.save(po);
		bpmUserDataHandover.setEnable(po.getId(), "Y");
		assertEquals(Collections.singletonList("ID_"), BpmUserDataHandoverUtil.parsingSelectField(po.getQuerySql()));
		handover("jjobC1", "jjobC8", "jjobAgenter");
		assertEquals("jjobC8", jdbc.queryForObject("SELECT AGENTER_ID_ FROM IBPS_BPM_AGENT WHERE ID_ = 'jjobc'", String.class));
		assertEquals(Collections.singletonList("agenter: jjobC1 -> jjobC8"), jdbc.queryForList(LOGS, String.class, "jjobC1"));

		// 查询结果的值（带引号的标题）作为更新语句的参数
		login("jjobD1", false);
		login("jjobD8", false);
		agent("jjobd", "jjobD0", "jjobD1");
		jdbc.update("UPDATE IBPS_BPM_AGENT SET TITLE_ = 'D''s leave' WHERE ID_ = 'jjobd'");
		po.setId(null);
		po.setType("jjobTitle");
		po.setQuerySql("SELECT TITLE_ FROM IBPS_BPM_AGENT WHERE AGENTER_ID_ = '${handoverId}'");
		po.setUpdateSql("UPDATE IBPS_BPM_AGENT SET AGENTER_ID_ = '${recipientId}' WHERE TITLE_ = 'T'");
		bpmUserDataHandover.save(po);
		bpmUserDataHandover.setEnable(po.getId(), "Y");
		handover("jjobD1", "jjobD8", "jjobTitle");
		assertEquals("jjobD8", jdbc.queryForObject("SELECT AGENTER_ID_ FROM IBPS_BPM_AGENT WHERE ID_ = 'jjobd'", String.class));
	}

	@Test
	void handoverChecks() {
		login("jjobOp", true);
		agent("jjobA1", "jjobA0", "jjobA8");
		agent("jjobA2", "jjobA0", "jjobA5");
		handover("jjobA0", "jjobA8", "");
		assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_AGENT WHERE DELEGATOR_ID_ = 'jjobA0'", Integer.class));
		handover("jjobA0", "jjobA8", "agent");
		assertEquals("jjobA8 disabled,jjobA8 enabled", jdbc.queryForObject("SELECT GROUP_CONCAT(DELEGATOR_ID_ || ' ' || IS_ENABLED_ ORDER BY ID_) FROM IBPS_BPM_AGENT WHERE ID_ IN ('jjobA1', 'jjobA2')", String.class));
		assertEquals(2, jdbc.queryForList(LOGS, String.class, "jjobA0").size());

		BpmUserDataHandoverPo po = new BpmUserDataHandoverPo();
		po.setType("pending");
		assertState(StateEnum.ERROR_BPMN_USER_DATA_HANDOVER_TYPE_EXISTED, () -> bpmUserDataHandover.save(po));
		po.setType("jjobBad");
		assertState(StateEnum.ERROR_BPMN_SELECT_SQL_IS_NOTNULL, () -> bpmUserDataHandover.save(po));
		po.setQuerySql("SELECT ID_ FROM IBPS_BPM_AGENT");
		assertState(StateEnum.ERROR_BPMN_UPDATE_SQL_IS_NOTNULL, () -> bpmUserDataHandover.save(po));
		po.setUpdateSql("UPDATE IBPS_BPM_AGENT SET TITLE_ = 'x' WHERE ID_ = ID_");
		assertState(StateEnum.ERROR_BPMN_LOG_TEMPLATE_IS_NOTNULL, () -> bpmUserDataHandover.save(po));
		po.setLogTemplate("x");
		po.setQuerySql("SELECT FROM WHERE");
		assertState(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT, () -> bpmUserDataHandover.save(po));
		assertState(StateEnum.ERROR_BPMN_SELECT_SQL_PARSING_FIELD, () -> BpmUserDataHandoverUtil.parsingSelectField("SELECT FROM WHERE"));
	}
}

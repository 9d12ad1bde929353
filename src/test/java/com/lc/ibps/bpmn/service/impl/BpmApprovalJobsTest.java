package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;

/** approval history and opinions, running and after the end */
class BpmApprovalJobsTest extends BpmTestSupport {

	@Autowired
	private BpmApproveServiceImpl approvalService;
	@Autowired
	private BpmProcInstServiceImpl procInstServiceImpl;

	/** taskKey/status/auditorName/qualified executors of each approval */
	private static String trail(List<? extends Object> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			// The cast is needed because the node map holds its data as a list of plain objects.
			IBpmTaskApproval a = (IBpmTaskApproval) o;
			sb.append(a.getTaskKey()).append('/').append(a.getStatus()).append('/').append(a.getAuditorName());
			if (a.getQualifiedExecutor() != null) {
				a.getQualifiedExecutor().forEach(q -> sb.append('/').append(q.getExecutId()));
			}
			sb.append(' ');
		}
		// trim drops the trailing separator; an empty list gives an empty string.
		return sb.toString().trim();
	}

	@Test
	@SuppressWarnings("unchecked")
	void approvalHistory() throws Exception {
		login("jmgrH2", false);
		login("jmgrH1", false);
		deploy("jmgr-two.xml", "jmgrHis", "calc1", BpmTaskManageJobsTest.users("jmgrH1"), "calc2", BpmTaskManageJobsTest.users("jmgrH2"));
		String instId = start("jmgrHis", "jmgrH1", "jmgrHis-biz").getId();
		assertTrue(finish((String) tasks(instId).get(0).get("ID_"), "agree", "jmgrH1", "ok"));

		List<IBpmTaskApproval> his = approvalService.findApprovalHis(instId, "jmgrH1");
		// The pending Task2 has no auditor name yet but already lists jmgrH2 as a qualified
		// executor.
		assertEquals("Task1/agree/jmgrH1/jmgrH1 Task2/pending/null/jmgrH2", trail(approvalService.setAuditorInfo(his, false)));
		// Reading the history writes one flowHistory operation log.
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_OPER_LOG WHERE PROC_INST_ID_ = ? AND OPER_TYPE_ = 'flowHistory'", Integer.class, instId));
		Map<String, Object> node = approvalService.getNodeApprovalMap(instId, "Task2");
		assertEquals("true Task2/pending/null/jmgrH2", node.get("hasApproval") + " " + trail((List<Object>) node.get("data")));
		assertEquals("Task1", procInstServiceImpl.findApprovalNodes(instId).get(0).getNodeId());
		assertTrue(approvalService.findCallSubApprovalHis(instId, "Task1").isEmpty());

		login("jmgrH2", false);
		assertTrue(finish((String) tasks(instId).get(0).get("ID_"), "agree", "jmgrH2", "ok2"));
		// Once the instance has ended, every auditor name is null. Each row keeps its executor.
		assertEquals("Task1/agree/null/jmgrH1 Task2/agree/null/jmgrH2", trail(approvalService.findApprovalHis(instId, "jmgrH1")));
		// After the end, the node map lists Task2 without any qualified executor.
		assertEquals("Task2/agree/null", trail((List<Object>) approvalService.getNodeApprovalMap(instId, "Task2").get("data")));
	}

	@Test
	void approvalHistoryChecks() {
		assertTrue(approvalService.findSignApprovalHis("jmgrNone").isEmpty());
		assertTrue(approvalService.findCallSubApprovalHis("jmgrNone", "Task1").isEmpty());
		// An empty instance id is rejected with this message.
		assertEquals("流程实例ID为空", assertThrows(Exception.class, () -> procInstServiceImpl.findApprovalNodes("")).getMessage());
	}

}

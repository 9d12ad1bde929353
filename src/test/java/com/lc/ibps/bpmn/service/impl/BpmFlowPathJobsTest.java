package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;

/** flow-path simulation and next-step preview */
class BpmFlowPathJobsTest extends BpmTestSupport {

	@Autowired
	private BpmFlowPathServiceImpl flowPathService;

	/**
	 * Exactly one of defKey, instId, taskId and bizId is set on each call. The form data is always
	 * the same.
	 */
	private List<FlowPathSimulationResultVo> build(String defKey, String instId, String taskId, String bizId) {
		FlowPathSimulationVo vo = new FlowPathSimulationVo();
		vo.setDefKey(defKey);
		vo.setInstId(instId);
		vo.setTaskId(taskId);
		vo.setBizId(bizId);
		vo.setData("{\"jmgr\":1}");
		return flowPathService.build(vo);
	}

	/**
	 * Each step is written as "index:node/status label", followed by one "/id" per assigner.
	 */
	private static String path(List<FlowPathSimulationResultVo> list) {
		StringBuilder sb = new StringBuilder();
		for (FlowPathSimulationResultVo r : list) {
			sb.append(r.getIndex()).append(':').append(r.getNodeName()).append('/').append(r.getStatusLabel());
			if (r.getAssigners() != null) {
				r.getAssigners().forEach(a -> sb.append('/').append(a.getId()));
			}
			sb.append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void simulatePath() throws Exception {
		login("jmgrP2", false);
		login("jmgrP1", false);
		deploy("jmgr-two.xml", "jmgrPath", "calc1", BpmTaskManageJobsTest.users("jmgrP1"), "calc2", BpmTaskManageJobsTest.users("jmgrP2"));
		// Without an instance, every task shows as not yet reviewed, and its assigners come from
		// the calc1 and calc2 settings.
		assertEquals("1:start/null 2:T1/未审核/jmgrP1 3:T2/未审核/jmgrP2 4:end/null", path(build("jmgrPath", null, null, null)));

		String instId = start("jmgrPath", "jmgrP1", "jmgrPath-biz").getId();
		assertTrue(finish((String) tasks(instId).get(0).get("ID_"), "agree", "jmgrP1", "ok"));
		String taskId = (String) tasks(instId).get(0).get("ID_");
		String running = path(build(null, instId, null, null));
		assertEquals("1:start/null 2:T1/同意/jmgrP1 3:T2/未审核/jmgrP2 4:end/null", running);

		// A task id and a business key of the same instance must give exactly the same path as the
		// instance id.
		assertEquals(running, path(build(null, null, taskId, null)));
		assertEquals(running, path(build(null, null, null, "jmgrPath-biz")));
	}

	@Test
	void simulateChecks() throws Exception {
		login("jmgrP1", false);
		deploy("jmgr-gw.xml", "jmgrPathEx", "gw", "exclusiveGateway");
		deploy("jmgr-gw.xml", "jmgrPathInc", "gw", "inclusiveGateway");
		// The label at the gateway depends on its type: an exclusive gateway waits for
		// calculation, and an inclusive one is not supported.
		assertEquals("1:start/null 2:T1/未审核/jmgrP1 3:分支网关/待计算/待计算 4:end/null", path(build("jmgrPathEx", null, null, null)));
		assertEquals("1:start/null 2:T1/未审核/jmgrP1 3:同步网关/未支持/未支持 4:end/null", path(build("jmgrPathInc", null, null, null)));
		// the default calculation walks past an inclusive gateway on its first path
		ReflectionTestUtils.setField(flowPathService, "calcDefaultEnabled", true);
		try {
			// assertTimeoutPreemptively runs the lambda on another thread, so the login is
			// repeated there. The 20 second limit stops a walk that never ends.
			assertEquals("1:start/null 2:T1/未审核/jmgrP1 3:T2/未审核 4:end/null",
					assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
				login("jmgrP1", false);
				return path(build("jmgrPathInc", null, null, null));
			}));
		} finally {
			ReflectionTestUtils.setField(flowPathService, "calcDefaultEnabled", false);
		}
		assertTrue(build(null, null, null, "jmgrNone").isEmpty());
		// An unknown business key gives an empty path, but an unknown task id throws.
		assertTrue(assertThrows(Exception.class, () -> build(null, null, "jmgrNone", null)).getMessage().contains("不存在或已被处理"));
	}

}

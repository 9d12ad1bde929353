package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.builder.BpmTaskBuilder;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmTaskQueryUtil;

/** lock/unlock, designate executors, recompute candidates, permission check, to-do table */
class BpmTaskManageJobsTest extends BpmTestSupport {

	@Autowired
	private BpmTaskManagerServiceImpl taskManager;
	@Autowired
	private BpmTask bpmTaskDomain;
	@Autowired
	private BpmActionService actionService;

	/**
	 * ids is a comma-separated list for the "spec" user plugin.
	 */
	static String users(String ids) {
		return "{\"pluginType\":\"user\",\"source\":\"spec\",\"ids\":\"" + ids + "\"}";
	}

	/** starts a jmgr-two.xml flow whose Task1 goes to calc1; returns the task id */
	private String task1(String defKey, String calc1) throws Exception {
		// jmgrA is logged in last, and jmgrA is the user who starts the flow.
		login("jmgrB", false);
		login("jmgrA", false);
		deploy("jmgr-two.xml", defKey, "calc1", calc1, "calc2", users("jmgrA"));
		String instId = start(defKey, "jmgrA", defKey + "-biz").getId();
		// Straight after the start, the only open task is Task1.
		return (String) tasks(instId).get(0).get("ID_");
	}

	private static String msg(Executable call) {
		return assertThrows(Exception.class, call).getMessage();
	}

	private String lockOf(String taskId) {
		// After an unlock this reads "0/0": the lock user is reset to "0", not cleared.
		return jdbc.queryForObject("SELECT LOCK_USER_ || '/' || LOCK_STATE_ FROM IBPS_BPM_TASK WHERE ID_ = ?", String.class, taskId);
	}

	private List<String> todo(String taskId, String col) {
		// col is spliced into the SQL, so callers can pass an expression. Ordering by ASSIGNER_
		// keeps the compared lists stable.
		return jdbc.queryForList("SELECT " + col + " FROM IBPS_BPM_TASK_LIST WHERE TASK_ID_ = ? ORDER BY ASSIGNER_", String.class, taskId);
	}

	@Test
	void lockAndUnlock() throws Exception {
		String t = task1("jmgrLock", users("jmgrA,jmgrB"));
		taskManager.lock("jmgrA", t);
		assertEquals("jmgrA/1", lockOf(t));
		// There is one to-do row per candidate, and only the locker's row is marked Y.
		assertEquals(Arrays.asList("Y", "N"), todo(t, "LOCKED_"));
		assertEquals("任务已被【jmgrA】锁定，不能解锁", msg(() -> taskManager.lock("jmgrB", t)));
		assertEquals("任务已被【jmgrA】锁定", msg(() -> taskManager.unlock("jmgrB", false, t)));
		login("jmgrB", false);
		assertTrue(msg(() -> finish(t, "agree", "jmgrB", "no")).contains("任务已被【jmgrA】锁定！"));

		taskManager.unlock("jmgrA", false, t);
		assertEquals("0/0", lockOf(t));
		assertEquals(Arrays.asList("N", "N"), todo(t, "LOCKED_"));
	}

	@Test
	void designateExecutors() throws Exception {
		String t = task1("jmgrAssign", users("jmgrA"));
		login("jmgrE", false);
		bpmTaskDomain.assignee(new String[] { t }, new String[] { "jmgrE" });
		assertEquals("assign", jdbc.queryForObject("SELECT ASSIGN_TYPE_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ? AND EXECUTOR_ = 'jmgrE'", String.class, t));
		assertEquals(Arrays.asList("jmgrA", "jmgrE"), todo(t, "ASSIGNER_"));
		assertTrue(jdbc.queryForObject("SELECT QUALFIEDS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", String.class, t).contains("\"id\":\"jmgrE\""));

		assertEquals("要指定执行人的任务ID为空", msg(() -> bpmTaskDomain.assignee(new String[0], new String[] { "jmgrE" })));
		assertEquals("指定的执行人ID为空", msg(() -> bpmTaskDomain.assignee(new String[] { t }, null)));
		// The message begins with the missing id, yet t is still given jmgrE2. A bad id does not
		// stop the ids that follow it.
		assertTrue(msg(() -> bpmTaskDomain.assignee(new String[] { "jmgrNone", t }, new String[] { "jmgrE2" })).startsWith("【jmgrNone】任务不存在"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_TASK_ASSIGN WHERE EXECUTOR_ = 'jmgrE2'", Integer.class));
	}

	@Test
	void recomputeCandidates() throws Exception {
		jdbc.update("MERGE INTO IBPS_PARTY_ENTITY(ID_, NAME_, PARTY_TYPE_) KEY(ID_) VALUES ('jmgrR', 'jmgrR', 'role')");
		jdbc.update("MERGE INTO IBPS_PARTY_REL(USER_ID_, ENTITY_ID_, ENTITY_TYPE_) KEY(USER_ID_, ENTITY_ID_) VALUES ('jmgrB', 'jmgrR', 'role')");
		String t = task1("jmgrRole", "{\"pluginType\":\"role\",\"source\":\"spec\",\"ids\":\"jmgrR\",\"extract\":\"yes\"}");
		assertEquals(Collections.singletonList("jmgrB"), jdbc.queryForList("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", String.class, t));
		login("jmgrF", false);
		// Role membership moves from jmgrB to jmgrF before candidates are recomputed from the
		// role.
		jdbc.update("DELETE FROM IBPS_PARTY_REL WHERE USER_ID_ = 'jmgrB' AND ENTITY_ID_ = 'jmgrR'");
		jdbc.update("INSERT INTO IBPS_PARTY_REL(USER_ID_, ENTITY_ID_, ENTITY_TYPE_) VALUES ('jmgrF', 'jmgrR', 'role')");
		bpmTaskDomain.automaticallyUpdateExecutors(Collections.singletonList(t));
		assertEquals(Collections.singletonList("jmgrF"), jdbc.queryForList("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_ASSIGN WHERE TASK_ID_ = ?", String.class, t));
		String q = jdbc.queryForObject("SELECT QUALFIEDS_ FROM IBPS_BPM_APPROVE WHERE TASK_ID_ = ?", String.class, t);
		assertTrue(q.contains("jmgrF") && !q.contains("jmgrB"), q);
		// An unknown task id is passed through without throwing.
		bpmTaskDomain.automaticallyUpdateExecutors(Collections.singletonList("jmgrNone"));
	}

	@Test
	void permissionCheck() throws Exception {
		String t = task1("jmgrPerm", users("jmgrA"));
		// Returns false for the assignee and for empty or unknown ids. The user logged in with
		// true passes even for an unknown button. Non-assignee jmgrB throws on agree but gets
		// false on revoke.
		assertFalse(BpmPermissionUtil.validatePermission(t, "agree", "jmgrA", false));
		login("jmgrS", true);
		assertTrue(BpmPermissionUtil.validatePermission(t, "jmgrNoButton", "jmgrS", false));
		login("jmgrB", false);
		assertThrows(Exception.class, () -> BpmPermissionUtil.validatePermission(t, "agree", "jmgrB", false));
		assertFalse(BpmPermissionUtil.validatePermission("", "agree", "jmgrB", false));
		assertFalse(BpmPermissionUtil.validatePermission("jmgrNone", "agree", "jmgrB", false));
		assertFalse(BpmPermissionUtil.validatePermission(t, "revoke", "jmgrB", false));

		// Before the lock, a "lock" with a null executor is refused.
		assertEquals("任务没有执行人，不能锁定", msg(() -> BpmPermissionUtil.taskListOperationVerification(t, "lock", null, "jmgrB")));
		taskManager.lock("jmgrA", t);
		assertEquals("任务已被【jmgrA】锁定，只有锁定人能处理", msg(() -> BpmPermissionUtil.taskListOperationVerification(t, "suspend", null, "jmgrB")));
		// Recovering a task that is not suspended fails, and the message names the definition key.
		assertEquals("任务【jmgrPerm】恢复失败", msg(() -> BpmPermissionUtil.taskListOperationVerification(t, "recover", null, "jmgrA")));
	}

	@Test
	void todoTable() throws Exception {
		String t = task1("jmgrTodo", users("jmgrA,jmgrB"));
		assertEquals(Arrays.asList("jmgrA/pedding/N/running", "jmgrB/pedding/N/running"),
				todo(t, "ASSIGNER_ || '/' || TASK_STATUS_ || '/' || LOCKED_ || '/' || INST_STATUS_"));
		List<BpmTaskPo> list = Collections.singletonList(bpmTaskRepository.get(t));
		BpmTaskQueryUtil.transfer(list);
		assertEquals("jmgrA,jmgrB", list.get(0).getOwnerName());
		assertEquals("N", list.get(0).getAllowShfit());
		assertEquals(1, bpmTaskRepository.findByUser("jmgrB", null).stream().filter(p -> p.getId().equals(t)).count());

		// Unshifting for a user with no change record leaves the to-do rows unchanged.
		actionService.unshiftTaskDatas(t, "jmgrA", Collections.singletonList("jmgrNone"));
		assertEquals(Arrays.asList("jmgrA", "jmgrB"), todo(t, "ASSIGNER_"));
		// Only the in-memory copy changes. buildTrans then fails looking up the node in the
		// definition.
		list.get(0).setNodeId("jmgrGone");
		assertEquals("流程【jmgrTodo】中不存在节点【jmgrGone】", msg(() -> BpmTaskBuilder.buildTrans(list, "jmgrA")));
	}

}

package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;

/** agents, favourite processes, common statements */
class BpmAgentFavoritesJobsTest extends BpmTestSupport {

	@Autowired
	BpmAgent bpmAgent;
	@Autowired
	BpmAgentRepository bpmAgentRepository;
	@Autowired
	BpmFavorites bpmFavorites;
	@Autowired
	BpmDefineRepository bpmDefineRepository;
	@Autowired
	BpmCommonStatmentService statmentService;

	private int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	/**
	 * Returns the state code of the BaseException thrown by r, and fails the test if none is
	 * thrown.
	 */
	private int state(Runnable r) {
		return assertThrows(BaseException.class, r::run).getState();
	}

	@Test
	void agentTakesDelegatorsTask() throws Exception {
		// Both users get employee rows; only the later login stays current.
		login("jagent_u7", false);
		login("jagent_u2", false);
		deploy("one-task.xml", "jagentAgent", "user1", "jagent_u2");
		BpmAgentPo agent = new BpmAgentPo();
		agent.setTitle("jagent");
		agent.setDelegatorId("jagent_u2");
		agent.setAgenterId("jagent_u7");
		agent.setAgentType(BpmAgentPo.AGENT_TYPE_ALL);
		agent.setIsEnabled(BpmAgentPo.ENABLED);
		// An enabled agent of type all, so the task of jagent_u2 is handed to jagent_u7.
		bpmAgent.saveCascade(agent);

		IBpmProcInst inst = start("jagentAgent", "jagent_u2", "jagent-agent1");
		String taskId = (String) tasks(inst.getId()).get(0).get("ID_");
		Map<String, Object> change = jdbc.queryForMap("SELECT * FROM IBPS_BPM_TASK_CHANGE WHERE TASK_ID_ = ?", taskId);
		assertEquals("jagent_u2", change.get("OWNER_ID_"));
		assertEquals("assignee", change.get("CHANGE_TYPE_"));
		assertEquals("running", change.get("STATUS_"));
		assertEquals("默认代理描述", change.get("COMMENT_"));
		assertEquals("jagent_u7", jdbc.queryForObject("SELECT EXECUTOR_ FROM IBPS_BPM_TASK_CHANGE_ASSIGN WHERE TASK_CHANGE_ID_ = ?", String.class, change.get("ID_")));
		// The task list names only the agent, not the delegator.
		assertEquals(Arrays.asList("jagent_u7"), jdbc.queryForList("SELECT ASSIGNER_ FROM IBPS_BPM_TASK_LIST WHERE TASK_ID_ = ?", String.class, taskId));

		// disabled: never picked
		bpmAgent.setEnable(agent.getId(), BpmAgentPo.DISABLED);
		inst = start("jagentAgent", "jagent_u2", "jagent-agent2");
		taskId = (String) tasks(inst.getId()).get(0).get("ID_");
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_TASK_CHANGE WHERE TASK_ID_ = ?", taskId));
		// A disabled agent is also left out of findByType for the delegator.
		assertTrue(bpmAgentRepository.findByType(BpmAgentPo.AGENT_TYPE_ALL, "jagent_u2", null).isEmpty());
		assertNull(bpmAgentRepository.loadCascade(""));
		bpmAgent.deleteByIdsCascade(new String[] { agent.getId() });
		assertEquals(0, count("SELECT COUNT(*) FROM IBPS_BPM_AGENT WHERE ID_ = ?", agent.getId()));
	}

	private int sn(String user, String defId) {
		return count("SELECT SN_ FROM IBPS_BPM_FAVORITES WHERE CREATE_BY_ = ? AND DEF_ID_ = ?", user, defId);
	}

	@Test
	void favouritesSaveSortFlag() {
		// SN_ follows array order, starting at 1.
		bpmFavorites.saveFavorites("jagent_f1", new String[] { "jagent_d1", "jagent_d2" });
		assertEquals(1, sn("jagent_f1", "jagent_d1"));
		assertEquals(2, sn("jagent_f1", "jagent_d2"));
		// Moving d2 up swaps the numbers: d2 goes from 2 to 1 and d1 from 1 to 2.
		bpmFavorites.sortFavorites("jagent_f1", "up", new String[] { "jagent_d2" });
		assertEquals(1, sn("jagent_f1", "jagent_d2"));
		assertEquals(2, sn("jagent_f1", "jagent_d1"));
		BpmDefinePo d1 = new BpmDefinePo();
		d1.setDefId("jagent_d1");
		bpmDefineRepository.loadFavorites(Arrays.asList(d1), "jagent_f1");
		assertTrue(d1.isFavorites());
	}

	@Test
	void favouritesChecks() {
		String u = "jagent_f2";
		// Empty id arrays are rejected, each action with its own state code.
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED.getCode(), state(() -> bpmFavorites.saveFavorites(u, new String[0])));
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED_NOT.getCode(), state(() -> bpmFavorites.removeFavorites(u, new String[0])));
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_SELECT_COLLECTED_SORT.getCode(), state(() -> bpmFavorites.sortFavorites(u, "up", new String[0])));
		// Four favourites, so e1 is first and e2 to e4 follow it for the checks below.
		bpmFavorites.saveFavorites(u, new String[] { "jagent_e1", "jagent_e2", "jagent_e3", "jagent_e4" });
		assertEquals(StateEnum.ERROR_SYSTEM_ALREADY_FAVORITE.getCode(), state(() -> bpmFavorites.saveFavorites(u, new String[] { "jagent_e1" })));
		bpmFavorites.removeFavorites(u, new String[] { "jagent_e3" });
		assertEquals(StateEnum.ERROR_SYSTEM_UNFAVORITE.getCode(), state(() -> bpmFavorites.removeFavorites(u, new String[] { "jagent_e3" })));
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_SORTING_TYPE_NOT_SUPPORTED.getCode(), state(() -> bpmFavorites.sortFavorites(u, "left", new String[] { "jagent_e2" })));
		// e1 is already first, so it cannot move up.
		assertEquals(StateEnum.ERROR_BPMN_CANNOT_SELECT_MOVE.getCode(), state(() -> bpmFavorites.sortFavorites(u, "up", new String[] { "jagent_e1" })));
		// e2 and e4 selected together count as non-continuous, even after e3 is removed.
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_SELECT_CONTINUOUS_DATA.getCode(),
				state(() -> bpmFavorites.sortFavorites(u, "up", new String[] { "jagent_e2", "jagent_e4" })));
	}

	private BpmCommonStatmentPo statment(String user, String value, String isDefault) {
		BpmCommonStatmentPo po = new BpmCommonStatmentPo();
		po.setAction("agree");
		po.setCreateBy(user);
		po.setValue(value);
		po.setIsDefault(isDefault);
		return po;
	}

	private int times(String user, String action, String value) throws InterruptedException {
		String sql = "SELECT COALESCE(MAX(TIMES_), 0) FROM IBPS_BPM_COMMON_STATMENT WHERE CREATE_BY_ = ? AND ACTION_ = ? AND VALUE_ = ?";
		// The count can show up late, so this polls up to 30 × 100 ms = 3 s before the final read.
		for (int i = 0; i < 30 && count(sql, user, action, value) == 0; i++) {
			Thread.sleep(100);
		}
		return count(sql, user, action, value);
	}

	@Test
	void commonStatmentsDefaultAndCount() throws Exception {
		String u = "jagent_s1";
		statmentService.save(statment(u, "Fine", "Y"));
		// A second default for the same action turns the earlier default, Fine, to N.
		assertEquals("添加常用语成功", statmentService.save(statment(u, "OK", "Y")));
		assertEquals("OK", statmentService.getDefault("agree", u).getValue());
		assertEquals("N", jdbc.queryForObject("SELECT IS_DEFAULT_ FROM IBPS_BPM_COMMON_STATMENT WHERE CREATE_BY_ = ? AND VALUE_ = 'Fine'", String.class, u));
		// The same user, action and value is rejected again, even with a different default flag.
		assertEquals(StateEnum.ERROR_BPMN_EXISTED_COMMON_WORDS.getCode(), state(() -> statmentService.save(statment(u, "OK", "N"))));

		login(u, false);
		deploy("one-task.xml", "jagentStatment", "user1", u);
		IBpmProcInst inst = start("jagentStatment", u, "jagent-stm");
		// Finishing with opinion OK raises TIMES_ of the matching agree statement to 1.
		assertTrue(finish((String) tasks(inst.getId()).get(0).get("ID_"), "agree", u, "OK"));
		assertEquals(1, times(u, "agree", "OK"));
		// END_PROCESS is counted under the manual-end key
		statmentService.updateTimes("Stop", u, "endProcess");
		assertEquals(1, times(u, "manualend", "Stop"));
	}

}

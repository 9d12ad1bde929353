package com.lc.ibps.bpmn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.util.StreamUtils;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * The program's own context (in-memory H2) and the calls a caller of the service makes:
 * org rows of the stand-in, deploy a design XML, start an instance, act on a task.
 */
@SpringBootTest
@ActiveProfiles("test")
public abstract class BpmTestSupport {

	@Autowired
	protected JdbcTemplate jdbc;
	@Autowired
	protected BpmDefine bpmDefine;
	@Autowired
	protected BpmProcInstService procInstService;
	@Autowired
	protected BpmTaskActionService taskActionService;
	@Autowired
	protected BpmTaskRepository bpmTaskRepository;
	@Autowired
	protected BpmInstRepository bpmInstRepository;

	/**
	 * Runs after each test so that thread-bound context, such as the current user and engine
	 * state, cannot carry over into the next test on the same thread.
	 */
	@AfterEach
	void endOfRequest() {
		BpmnContextUtil.cleanAll();
		ContextUtil.cleanAll();
	}

	/** a user of the org stand-in, made current */
	protected void login(String userId, boolean superUser) {
		// MERGE keyed on ID_ lets the same user log in again in later tests without a
		// duplicate-key failure. IS_SUPER_ stores Y or N.
		jdbc.update("MERGE INTO IBPS_PARTY_EMPLOYEE(ID_, ACCOUNT_, NAME_, IS_SUPER_) KEY(ID_) VALUES (?, ?, ?, ?)",
				userId, userId, userId, superUser ? "Y" : "N");
		ContextUtil.setCurrentUserId(userId);
	}

	/** deploys a design XML of src/test/resources/bpmn, its ${name} placeholders filled from the pairs */
	protected BpmDefinePo deploy(String resource, String defKey, String... pairs) throws Exception {
		// ${defKey} is replaced before the pairs, so a pair named defKey finds nothing left to
		// replace.
		String xml = StreamUtils.copyToString(new ClassPathResource("bpmn/" + resource).getInputStream(), StandardCharsets.UTF_8)
				.replace("${defKey}", defKey);
		// Pairs are read as name then value, and a trailing odd element is ignored. Example:
		// ("user1", "g1") turns ${user1} into g1.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			xml = xml.replace("${" + pairs[i] + "}", pairs[i + 1]);
		}
		BpmDefinePo def = new BpmDefinePo();
		def.setName(defKey);
		def.setDefKey(defKey);
		def.setDefXml(xml);
		def.setTypeId("test");
		assertTrue(bpmDefine.deploy(def));
		return def;
	}

	protected IBpmProcInst start(String defKey, String userId, String businessKey) {
		return start(defKey, userId, businessKey, null);
	}

	/** starts with the start form's business data (busData) */
	protected IBpmProcInst start(String defKey, String userId, String businessKey, String busData) {
		// Clears engine context left by earlier calls, so the start runs without stale state.
		BpmnContextUtil.cleanAll();
		IbpsProcInstCmd cmd = new IbpsProcInstCmd(defKey);
		cmd.setCurUser(userId);
		cmd.setCurUserName(userId);
		cmd.setBusinessKey(businessKey);
		cmd.setBusData(busData);
		return procInstService.startProcInst(cmd);
	}

	/** the task rows of an instance */
	protected List<Map<String, Object>> tasks(String instId) {
		return jdbc.queryForList("SELECT * FROM IBPS_BPM_TASK WHERE PROC_INST_ID_ = ?", instId);
	}

	/** acts on a task as a caller does: the command carries the task and its instance */
	protected boolean finish(String taskId, String actionName, String userId, String opinion) {
		// Same clearing as in start, before a fresh command.
		BpmnContextUtil.cleanAll();
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		BpmInstPo inst = bpmInstRepository.get(task.getProcInstId());
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd(taskId, actionName);
		cmd.setCurUser(userId);
		cmd.setCurUserName(userId);
		cmd.setInstId(task.getProcInstId());
		cmd.setApprovalOpinion(opinion);
		// The task and its instance travel in transit vars under these keys, as a caller sends
		// them.
		cmd.addTransitVars("bpmTask_", task);
		cmd.addTransitVars("processInstance", inst);
		return taskActionService.finishTask(cmd);
	}

}

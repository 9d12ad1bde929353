package com.lc.ibps.bpmn.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.persistence.deploy.DeploymentCache;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.lc.ibps.base.db.bootstrap.CacheLoadingRunner;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/** the cache-loading bootstraps run at start */
class BpmCacheLoadingJobsTest extends BpmTestSupport {

	@Autowired
	private CacheLoadingRunner runner;
	@Autowired
	private IBpmDefineReader reader;
	@Autowired
	private ProcessEngineConfigurationImpl engineConfiguration;
	@Autowired
	private BpmActivitiCacheLoadingInitialzation activitiLoading;
	@Autowired
	private PlatformTransactionManager txManager;

	@Test
	void loadingAtStart() throws Exception {
		login("jmc1", false);
		BpmDefinePo[] defs = { deploy("one-task.xml", "jmiscC1", "user1", "jmc1"), deploy("one-task.xml", "jmiscC2", "user1", "jmc1") };
		Map<?, ?> parsed = (Map<?, ?>) ReflectionTestUtils.getField(reader, "cache");
		DeploymentCache<ProcessDefinitionEntity> engineCache = engineConfiguration.getDeploymentManager().getProcessDefinitionCache();
		// Both caches are emptied for each definition first, so anything found after the run must
		// have been loaded by the runner.
		for (BpmDefinePo def : defs) {
			reader.cleanCache(def.getId());
			engineCache.remove(def.getBpmnDefId());
			assertNull(engineCache.get(def.getBpmnDefId()));
		}
		runner.run(null);
		for (BpmDefinePo def : defs) {
			assertTrue(parsed.containsKey(def.getId()));
			// assertSame: the reader must return the very object the runner cached, not a fresh
			// parse.
			assertSame(parsed.get(def.getId()), reader.getBpmProcDefine(def.getId()));
			assertEquals(def.getBpmnDefId(), engineCache.get(def.getBpmnDefId()).getId());
		}

		// definitions without a BPMN_DEF_ID_ are left out; a failing one is rethrown when the command context closes
		String insert = "INSERT INTO IBPS_BPM_DEFINE(ID_, DEF_KEY_, BPMN_DEF_ID_) VALUES (?, ?, ?)";
		jdbc.update(insert, "jmiscN1", "jmiscN1", null);
		jdbc.update(insert, "jmiscN2", "jmiscN2", "");
		try {
			// NULL <> '' is not true in SQL, so both the null row and the empty row fall out of
			// this count. loading0 must load exactly these rows.
			int deployed = jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_DEFINE WHERE BPMN_DEF_ID_ <> ''", Integer.class);
			assertEquals(deployed, (int) ReflectionTestUtils.invokeMethod(activitiLoading, "loading0"));
			jdbc.update(insert, "jmiscN3", "jmiscN3", "jmiscNone:1:1");
			// (in a transaction: the closing context marks the current one rollback-only)
			assertThrows(ActivitiObjectNotFoundException.class, () -> new TransactionTemplate(txManager)
					.execute(s -> ReflectionTestUtils.invokeMethod(activitiLoading, "loading0")));
		} finally {
			// Runs even if an assertion fails, so later tests on the shared database never load
			// these rows.
			jdbc.update("DELETE FROM IBPS_BPM_DEFINE WHERE ID_ LIKE 'jmiscN%'");
		}
	}
}

package com.lc.ibps.bpmn.exception.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.RepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.Pair;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.bpmn.BpmTestSupport;

/** engine exceptions translated through the SPI service (META-INF/services) */
class SpiExceptionJobsTest extends BpmTestSupport {

	@Autowired
	private RepositoryService repositoryService;

	@Test
	void translate() throws Exception {
		// The message is matched to a state, and the translated text keeps the gateway id.
		Pair<Integer, String> pair = ExceptionUtil.analysisCauseWithState(new ActivitiException(
				"No outgoing sequence flow of the exclusive gateway 'gw1' could be selected for continuing the process"));
		assertEquals(StateEnum.EXCEPTION_SPI_GATEWAY_EXECUTABLE_WITHOUT_OPTIONAL_PATH.getCode(), pair.getFirst());
		assertTrue(pair.getSecond().contains("gw1"), pair.getSecond());

		// suspending a definition twice, as the engine says it
		login("jms1", false);
		String bpmnDefId = deploy("one-task.xml", "jmiscSpi", "user1", "jms1").getBpmnDefId();
		// Suspending twice makes the engine throw, which translates to the repeat-operation state
		// with the definition id.
		repositoryService.suspendProcessDefinitionById(bpmnDefId);
		ActivitiException twice = assertThrows(ActivitiException.class, () -> repositoryService.suspendProcessDefinitionById(bpmnDefId));
		pair = ExceptionUtil.analysisCauseWithState(twice);
		assertEquals(StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getCode(), pair.getFirst());
		assertTrue(pair.getSecond().contains(bpmnDefId), pair.getSecond());

		// An unknown message falls back to the general engine state with the text unchanged.
		pair = ExceptionUtil.analysisCauseWithState(new ActivitiException("jmisc odd"));
		assertEquals(StateEnum.EXCEPTION_SPI_BASE_SERVICE_ACTIVITI_EXCEPTION.getCode(), pair.getFirst());
		assertEquals("jmisc odd", pair.getSecond());
	}
}

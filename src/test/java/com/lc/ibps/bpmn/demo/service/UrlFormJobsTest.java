package com.lc.ibps.bpmn.demo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;

/** the demo URL form stores busData under the business key */
class UrlFormJobsTest extends BpmTestSupport {

	@Autowired
	private UrlFormService urlFormService;

	@Test
	void save() {
		// Saved straight through the service; no definition is deployed for jmiscUrl.
		IbpsProcInstCmd cmd = new IbpsProcInstCmd("jmiscUrl");
		cmd.setBusinessKey("jmisc-u1");
		cmd.setBusData("{\"name\":\"a\"}");
		urlFormService.save(cmd);
		assertEquals("a", jdbc.queryForObject("SELECT NAME_ FROM IBPS_BPM_URL_FORM WHERE ID_ = 'jmisc-u1'", String.class));

		cmd.setBusinessKey("jmisc-u2");
		// Empty busData must leave no row under the business key.
		cmd.setBusData("");
		urlFormService.save(cmd);
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BPM_URL_FORM WHERE ID_ = 'jmisc-u2'", Integer.class));
	}
}

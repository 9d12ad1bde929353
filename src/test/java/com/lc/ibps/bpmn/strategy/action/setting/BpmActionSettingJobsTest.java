package com.lc.ibps.bpmn.strategy.action.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.domain.BpmDefineActionSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

/** the node's action settings (completeScript of Task1 on agree) write to a table of the test */
class BpmActionSettingJobsTest extends BpmTestSupport {

	@Autowired
	private BpmDefineActionSetting bpmDefineActionSetting;

	/** deploys one-task.xml as key, stores one setting of the mode on Task1 and agrees Task1 */
	private void agreeWith(String key, String mode, String target) throws Exception {
		// Both tests share the table. Rows are keyed by definition key, so reruns and the other
		// test do not collide.
		jdbc.execute("CREATE TABLE IF NOT EXISTS JSET_TARGET(ID_ VARCHAR(64) PRIMARY KEY, STATUS_ VARCHAR(64), BY_ VARCHAR(64))");
		// Two rows per key. The -b row lets update show that its condition limits which rows
		// change.
		jdbc.update("INSERT INTO JSET_TARGET VALUES (?, 'new', NULL), (?, 'new', NULL)", key + "-a", key + "-b");
		login("jset1", false);
		String defId = deploy("one-task.xml", key, "user1", "jset1").getDefId();
		BpmDefineActionSettingPo setting = new BpmDefineActionSettingPo();
		setting.setProcDefId(defId);
		setting.setNodeId("Task1");
		setting.setType("completeScript");
		setting.setActionName("agree");
		setting.setMode(mode);
		// The only setting on the node, so its order number does not matter.
		setting.setSn(1);
		// KEY in the target JSON becomes the definition key, so the condition matches only this
		// test's rows.
		setting.setTarget(target.replace("KEY", key));
		bpmDefineActionSetting.create(setting);
		String inst = start(key, "jset1", key + "-biz").getId();
		assertTrue(finish((String) tasks(inst).get(0).get("ID_"), "agree", "jset1", "ok"));
	}

	private Map<String, Object> row(String id) {
		return jdbc.queryForMap("SELECT * FROM JSET_TARGET WHERE ID_ = ?", id);
	}

	@Test
	void update() throws Exception {
		agreeWith("jsetUpd", "update", "{\"table\":\"JSET_TARGET\",\"fields\":["
				+ "{\"targetField\":\"STATUS_\",\"targetFieldType\":\"varchar\",\"sourceType\":\"fixed\",\"sourceValue\":\"agreed\"},"
				+ "{\"targetField\":\"BY_\",\"targetFieldType\":\"varchar\",\"sourceType\":\"systemVariable\",\"sourceValue\":\"currentUserId\"}],"
				+ "\"conditions\":{\"condition\":\"AND\",\"rules\":[{\"field\":\"ID_\",\"type\":\"string\",\"operator\":\"equal\",\"value\":\"KEY-a\"}]}}");
		assertEquals("agreed", row("jsetUpd-a").get("STATUS_"));
		assertEquals("jset1", row("jsetUpd-a").get("BY_"));
		// The row outside the condition keeps its initial value.
		assertEquals("new", row("jsetUpd-b").get("STATUS_"));
	}

	@Test
	void insertOrUpdate() throws Exception {
		agreeWith("jsetIns", "insertOrUpdate", "{\"table\":\"JSET_TARGET\",\"fields\":["
				+ "{\"targetField\":\"ID_\",\"sourceType\":\"fixed\",\"sourceValue\":\"KEY-c\"},"
				+ "{\"targetField\":\"STATUS_\",\"sourceType\":\"fixed\",\"sourceValue\":\"agreed\"}],"
				+ "\"conditions\":{\"condition\":\"AND\",\"rules\":[{\"field\":\"ID_\",\"type\":\"string\",\"operator\":\"equal\",\"value\":\"KEY-c\"}]}}");
		assertEquals("agreed", row("jsetIns-c").get("STATUS_"));
		// Nothing matched KEY-c, so insertOrUpdate inserted it next to the two seeded rows, making
		// 3.
		assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM JSET_TARGET WHERE ID_ LIKE 'jsetIns-%'", Integer.class));
	}
}

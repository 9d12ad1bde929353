package com.lc.ibps.bpmn.domain;

import static com.lc.ibps.api.base.constants.StateEnum.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BpmTestSupport;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.core.engine.def.BpmDefConditionServiceImpl;

/** definition management, called as the platform's REST layer does. */
class BpmDefineJobsTest extends BpmTestSupport {

	@Autowired
	PlatformTransactionManager txManager;
	@Autowired
	BpmDefineRepository repo;
	@Autowired
	BpmDefineJumpRange jumpRange;
	@Autowired
	BpmDefConditionServiceImpl conditionService;

	/**
	 * Passes only if the call throws a BaseException whose state is this enum's code. A refusal
	 * with another state, or another exception type, fails the test.
	 */
	private static void fails(StateEnum state, Executable call) {
		assertEquals(state.getCode(), (int) assertThrows(BaseException.class, call).getState());
	}

	/**
	 * Ignores order and duplicates, so jump ranges compare however they were joined. For example,
	 * "B,C" and "C,B" give equal sets.
	 */
	private static Set<String> set(String csv) {
		return new HashSet<String>(Arrays.asList(csv.split(",")));
	}

	private BpmDefinePo po(String key, String name, String xml) {
		BpmDefinePo def = new BpmDefinePo();
		def.setName(name);
		def.setDefKey(key);
		def.setDefXml(xml);
		return def;
	}

	/**
	 * Returns the first column of the first row, or null when no row matches, so a missing row can
	 * be checked with assertNull.
	 */
	private Object col(String sql, Object... args) {
		List<Map<String, Object>> rows = jdbc.queryForList(sql, args);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	private String bpmnXml(String defId) {
		return (String) col("SELECT BPMN_XML_ FROM IBPS_BPM_DEFINE_XML WHERE ID_ = ?", defId);
	}

	/** in the caller's transaction, as the platform's service layer calls it: a refused update leaves nothing behind */
	private boolean update(String defId, String xml) {
		// The row is read and written in one transaction. An exception from update rolls the
		// transaction back and still reaches the caller, so fails() can see its state.
		return new TransactionTemplate(txManager).execute(status -> {
			BpmDefinePo def = repo.getByDefId(defId, true);
			def.setDefXml(xml);
			return bpmDefine.update((IBpmDefine) def);
		});
	}

	/**
	 * Every ' becomes ", so JSON can be written inside Java strings. Values must therefore not
	 * contain an apostrophe.
	 */
	private static String json(String quoted) {
		return quoted.replace('\'', '"');
	}

	@Test
	void deployUpdateDraft() throws Exception {
		login("jdef1", true);
		BpmDefinePo def = deploy("one-task.xml", "jdefLeave", "user1", "jdef1");
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM IBPS_BPM_DEFINE WHERE ID_ = ?", def.getId());
		// A first deploy is the main version 1, in test status, with both engine ids filled.
		assertEquals(Arrays.asList("deploy", "test", "Y", 1), Arrays.asList(row.get("STATUS_"), row.get("TEST_STATUS_"), row.get("IS_MAIN_"), row.get("VERSION_")));
		assertTrue(row.get("BPMN_DEF_ID_") != null && row.get("BPMN_DEPLOY_ID_") != null);
		String xml = def.getDefXml();
		BpmDefinePo again = po("jdefLeave", "jdefLeave", xml);
		// Deploying the same key again as version 1, or with a blank name or blank XML, returns
		// false instead of throwing. Nothing is written for the blank cases.
		again.setVersion(1);
		assertFalse(bpmDefine.deploy(again));
		assertFalse(bpmDefine.deploy(po("jdefBlank", "", xml)));
		assertFalse(bpmDefine.deploy(po("jdefBlank", "n", "")));
		assertNull(col("SELECT ID_ FROM IBPS_BPM_DEFINE WHERE DEF_KEY_ = 'jdefBlank'"));
		// Renaming startEvent removes every start event. Inserting S2 before the end event gives
		// two. Each case has its own state.
		fails(ERROR_BPMN_DEFINITION_NODE_START_EVENT_NONE, () -> bpmDefine.deploy(po("jdefNoStart", "n", xml.replace("startEvent", "intermediateThrowEvent"))));
		fails(ERROR_BPMN_DEFINITION_NODE_START_EVENT_NUM, () -> bpmDefine.deploy(po("jdefTwoStart", "n", xml.replace("<endEvent", "<startEvent id=\"S2\"/><endEvent"))));

		// With no instance yet, an update is accepted and the engine XML follows the design.
		assertTrue(update(def.getId(), xml.replace("Approve", "Check")));
		assertTrue(bpmnXml(def.getId()).contains("Check"));
		// Once an instance exists, an update that drops Task1 or renames the end event is refused,
		// and each refusal has its own state.
		start("jdefLeave", "jdef1", "jdef-b1");
		fails(ERROR_BPMN_DEFINITION_DISABLE_NODE_DELETION, () -> update(def.getId(), xml.replace("Task1", "Task9")));
		fails(ERROR_BPMN_DEFINITION_DISABLE_NODE_DELETION_REF, () -> update(def.getId(), xml.replace("<endEvent id=\"EndEvent_1\"", "<endEvent id=\"End9\"")));

		// A draft needs a key. It keeps version 0 and gets no deployment id.
		assertFalse(bpmDefine.saveDraft(po("", "n", xml)));
		BpmDefinePo draft = po("jdefDraft", "Draft", xml.replace("jdefLeave", "jdefDraft"));
		assertTrue(bpmDefine.saveDraft(draft));
		row = jdbc.queryForMap("SELECT * FROM IBPS_BPM_DEFINE WHERE ID_ = ?", draft.getId());
		assertEquals(Arrays.asList("draft", 0), Arrays.asList(row.get("STATUS_"), row.get("VERSION_")));
		assertNull(row.get("BPMN_DEPLOY_ID_"));
	}

	@Test
	void saveSetting() throws Exception {
		login("jdef2", true);
		BpmDefinePo def = deploy("one-task.xml", "jdefSet", "user1", "jdef2");
		String form = "{'editFormRights':{'f':1},'subDataRights':{'s':1}}";
		String task1 = "{'id':'Task1','node_type':'userTask','attributes':{'showSelectedUsers':'Y'},'form':" + form + ",'userRange':{'filter':'jdefF'}%s}";
		String data = "{'global':{'attributes':{'signature':'true','signatureNode':'Task1'},'form':" + form + ",'instForm':" + form + "},'nodes':[" + String.format(task1, "") + "]}";
		// Saved twice. The rows asserted below are those of one save, so a repeated save replaces
		// rather than adds.
		bpmDefine.saveSetting(def.getId(), json(data), "icon", "#fff");
		bpmDefine.saveSetting(def.getId(), json(data), "icon", "#fff");
		// The null node id comes from the global form; Task1 comes from the node's form.
		assertEquals(Arrays.asList(null, "Task1"), jdbc.queryForList("SELECT NODE_ID_ FROM IBPS_BPM_FORM_FILTER WHERE DEF_ID_ = ? ORDER BY NODE_ID_", String.class, def.getId()));
		assertEquals(Arrays.asList("flow", "inst", "node"), jdbc.queryForList(
				"SELECT RIGHTS_TYPE_ FROM IBPS_BPM_FORM_RIGHTS WHERE PROC_DEF_ID_ = ? ORDER BY RIGHTS_TYPE_", String.class, def.getId()));
		assertEquals("jdefF", col("SELECT FILTER_ FROM IBPS_BPM_USER_RANGE WHERE DEF_ID_ = ? AND NODE_ID_ = 'Task1'", def.getId()));
		assertEquals("Task1", col("SELECT NODE_ID_ FROM IBPS_BPM_SIGNATURE WHERE DEF_ID_ = ?", def.getId()));
		assertTrue(bpmnXml(def.getId()).contains("signatureNode"));
		// the design updated in place keeps the process-level form rights
		assertTrue(update(def.getId(), def.getDefXml().replace("Approve", "Check")));
		assertEquals(Arrays.asList("flow", "inst", "node"), jdbc.queryForList(
				"SELECT RIGHTS_TYPE_ FROM IBPS_BPM_FORM_RIGHTS WHERE PROC_DEF_ID_ = ? ORDER BY RIGHTS_TYPE_", String.class, def.getId()));
		// a setting without a global form saves the nodes' filters
		bpmDefine.saveSetting(def.getId(), json(data.replace("'form':" + form + ",'instForm'", "'instForm'")), null, null);
		assertEquals(Arrays.asList("Task1"), jdbc.queryForList("SELECT NODE_ID_ FROM IBPS_BPM_FORM_FILTER WHERE DEF_ID_ = ?", String.class, def.getId()));

		String gw = "{'id':'G%s','node_type':'parallelGateway','attributes':{'gatewayType':'fork'}}";
		String trig = ",'trigerFlows':[{'action':'agree'}]";
		// Each node list breaks one rule: a single fork, two forks, trigger flows with no buttons,
		// trigger flows whose buttons differ, and a call activity without a sub process.
		Object[][] bad = { { ERROR_BPMN_PARALLEL_INCLUSIVE_MINIMAL_TWO, String.format(gw, 1) },
				{ ERROR_BPMN_PARALLEL_INCLUSIVE_HAVE_START_AND_END, String.format(gw, 1) + "," + String.format(gw, 2) },
				{ ERROR_BPMN_NODE_NOT_BUTTON, String.format(task1, trig) },
				{ ERROR_BPMN_NODE_NOT_BUTTON_NUMBER, String.format(task1, trig + ",'buttons':[{'alias':'reject'}]") },
				{ ERROR_BPMN_DEFINITION_SUB_PROCESS_NOT_EXISTED, "{'id':'Call1','node_type':'callActivity'}" } };
		for (Object[] b : bad) {
			fails((StateEnum) b[0], () -> bpmDefine.saveSetting(def.getId(), json("{'nodes':[" + b[1] + "]}"), null, null));
		}
		// Once the version is no longer main, saving its settings is refused as a modified design.
		jdbc.update("UPDATE IBPS_BPM_DEFINE SET IS_MAIN_ = 'N' WHERE ID_ = ?", def.getId());
		fails(ERROR_BPMN_DEFINITION_DESIGN_MODIFIED, () -> bpmDefine.saveSetting(def.getId(), json(data), null, null));
		// Removing the definition also deletes its form rights and filters. The indexed parameter
		// ?1 lets the one argument serve both subqueries.
		bpmDefine.remove(def.getId());
		assertEquals(0L, col("SELECT (SELECT COUNT(*) FROM IBPS_BPM_FORM_RIGHTS WHERE PROC_DEF_ID_ = ?1) + (SELECT COUNT(*) FROM IBPS_BPM_FORM_FILTER WHERE DEF_ID_ = ?1)", def.getId()));
	}

	@Test
	void propertiesTypeCondition() throws Exception {
		login("jdef3", true);
		BpmDefinePo def = deploy("one-task.xml", "jdefProp", "user1", "jdef3");
		// Three instances are started and one is finished, so two stay in IBPS_BPM_INST for the
		// forbidden count.
		String instId = start("jdefProp", "jdef3", "jdef-p1").getId();
		start("jdefProp", "jdef3", "jdef-p2");
		String endedId = start("jdefProp", "jdef3", "jdef-p3").getId();
		assertTrue(finish((String) tasks(endedId).get(0).get("ID_"), "agree", "jdef3", "ok"));
		String forbidden = "SELECT COUNT(*) FROM IBPS_BPM_INST WHERE PROC_DEF_KEY_ = 'jdefProp' AND IS_FORBIDDEN_ = ?";
		// Forbidding flags the two running instances, and deploying again clears the flag.
		for (String status : new String[] { "forbidden_instance", "deploy" }) {
			BpmDefineAttributes attrs = new BpmDefineAttributes();
			attrs.setStatus(status);
			attrs.setTestStatus("test");
			BpmDefinePo data = new BpmDefinePo();
			data.setDefKey("jdefProp");
			data.setStatus(status);
			bpmDefine.saveProperties(data, def.getId(), attrs);
			assertEquals(status, col("SELECT STATUS_ FROM IBPS_BPM_DEFINE WHERE ID_ = ?", def.getId()));
			assertEquals(2L, col(forbidden, "deploy".equals(status) ? 0 : 1));
		}

		// The type change reaches the definition, running instances, history and tasks. An empty
		// id list changes nothing, so jdefT3 never shows.
		bpmDefine.updateDefineTypeAll("jdefT2", Collections.singletonList(def.getId()));
		bpmDefine.updateDefineType("jdefT3", Collections.<String>emptyList());
		assertEquals("jdefT2", col("SELECT TYPE_ID_ FROM IBPS_BPM_DEFINE WHERE ID_ = ?", def.getId()));
		assertEquals("jdefT2", col("SELECT TYPE_ID_ FROM IBPS_BPM_INST WHERE ID_ = ?", instId));
		assertEquals("jdefT2", col("SELECT TYPE_ID_ FROM IBPS_BPM_INST_HIS WHERE ID_ = ?", endedId));
		assertEquals("jdefT2", col("SELECT TYPE_ID_ FROM IBPS_BPM_TASK WHERE PROC_INST_ID_ = ?", instId));

		Map<String, Object> para = new HashMap<String, Object>();
		// The key is the target node of a flow leaving Task1. The value is written into the BPMN
		// XML as that flow's condition.
		para.put("EndEvent_1", "return true;");
		conditionService.saveCondition(def.getId(), "Task1", para);
		assertTrue(bpmnXml(def.getId()).contains("return true;"));
		// An unknown definition id ends in a NullPointerException, not a BaseException.
		assertThrows(NullPointerException.class, () -> conditionService.saveCondition("jdef-none", "Task1", para));
	}

	@Test
	void copy() throws Exception {
		login("jdef4", true);
		BpmDefinePo def = deploy("one-task.xml", "jdefCopy", "user1", "jdef4");
		// The source is suspended, yet the copy comes out deployed.
		bpmDefine.updateStatus(def.getId(), "suspend");
		jdbc.update("INSERT INTO IBPS_BPM_USER_RANGE(ID_, DEF_ID_, NODE_ID_, FILTER_) VALUES ('jdef4ur', ?, 'Task1', 'f')", def.getId());
		bpmDefine.copy(def.getId(), "jdefCopy2", "Copy 2", "jdef4", null, null);
		BpmDefinePo copy = repo.getByDefKey("jdefCopy2", true);
		assertNotEquals(def.getId(), copy.getId());
		assertEquals(Arrays.asList("Copy 2", "deploy"), Arrays.asList(copy.getName(), copy.getStatus()));
		// The keys are checked with quotes because jdefCopy is a prefix of jdefCopy2.
		assertTrue(copy.getDefXml().contains("\"jdefCopy2\"") && !copy.getDefXml().contains("\"jdefCopy\""));
		assertTrue(copy.getBpmnXml().contains("\"jdefCopy2\"") && !copy.getBpmnXml().contains("\"jdefCopy\""));
		assertEquals("f", col("SELECT FILTER_ FROM IBPS_BPM_USER_RANGE WHERE DEF_ID_ = ?", copy.getId()));

		fails(ERROR_BPMN_DEFINITION_EXISTED, () -> bpmDefine.copy(def.getId(), "jdefCopy2", "x", "jdef4", null, null));
		fails(ERROR_BPMN_DEFINITION_NOT_EXIST, () -> bpmDefine.copy("jdef-none", "jdefCopy3", "x", "jdef4", null, null));
		// Once the stored design XML carries another key, copy refuses it as inconsistent.
		jdbc.update("UPDATE IBPS_BPM_DEFINE_XML SET DEF_XML_ = REPLACE(DEF_XML_, 'jdefCopy', 'jdefZ') WHERE ID_ = ?", def.getId());
		fails(ERROR_BPMN_DEFINITION_XML_KEY_INCONSISTENT, () -> bpmDefine.copy(def.getId(), "jdefCopy3", "x", "jdef4", null, null));
	}

	@Test
	void exportImport() throws Exception {
		login("jdef5", true);
		BpmDefinePo def = deploy("one-task.xml", "jdefExp", "user1", "jdef5");
		jdbc.update("INSERT INTO IBPS_BPM_USER_RANGE(ID_, DEF_ID_, NODE_ID_, FILTER_) VALUES ('jdef5ur', ?, 'Task1', 'f5')", def.getId());
		jdbc.update("INSERT INTO IBPS_BPM_AUTH(ID_, NAME_, TYPE_) VALUES ('jdef5a', 'a5', 'bpm')");
		jdbc.update("INSERT INTO IBPS_BPM_AUTH_DEF(ID_, AUTH_ID_, DEF_KEY_, DEF_NAME_, RIGHTS_) VALUES ('jdef5d', 'jdef5a', 'jdefExp', 'jdefExp', 'manage')");
		// A fresh directory per run, so only this export is imported.
		File dir = new File(System.getProperty("java.io.tmpdir"), "jdef-exp-" + System.nanoTime());
		repo.export(Collections.singletonList(def.getId()), dir.getPath());
		// The export file is named key_id.xml.
		File file = new File(dir, "jdefExp_" + def.getId() + ".xml");
		assertTrue(file.isFile());
		// Importing an existing key adds version 2 as main with a new deployment, and the original
		// stops being main.
		bpmDefine.importBpm(dir.getPath(), "jdef5");
		BpmDefinePo imported = repo.getByDefKey("jdefExp", true);
		assertNotEquals(def.getId(), imported.getId());
		assertEquals(Arrays.asList(2, "Y", "N"), Arrays.asList(imported.getVersion(), imported.getIsMain(),
				col("SELECT IS_MAIN_ FROM IBPS_BPM_DEFINE WHERE ID_ = ?", def.getId())));
		assertNotEquals(def.getBpmnDeployId(), imported.getBpmnDeployId());
		assertEquals("f5", col("SELECT FILTER_ FROM IBPS_BPM_USER_RANGE WHERE DEF_ID_ = ?", imported.getId()));

		String text = new String(Files.readAllBytes(file.toPath()), UTF_8);
		// The export carries the auth definition row.
		assertTrue(text.contains("jdef5d"));
		// The engine XML is stored Base64 in CDATA. (?s) lets the match cross line ends.
		String b64 = text.replaceAll("(?s).*<tns:bpmnxml><!\\[CDATA\\[(.*?)]]>.*", "$1");
		// Adds a reference to a BO that does not exist.
		String withBo = new String(Base64.getDecoder().decode(b64), UTF_8).replace("<bpm:attributes>", "<bpm:boDefine key=\"jdefNoBo\"/><bpm:attributes>");
		Object[][] bad = { { "a.txt", ERROR_BPMN_DEFINITION_FILE_FORMAT, text },
				{ "id.xml", ERROR_BPMN_DEFINITION_ID_EMPTY, text.replaceAll("<tns:defId>[^<]*", "<tns:defId>") },
				{ "key.xml", ERROR_BPMN_DEFINITION_KEY_EMPTY, text.replaceAll("<tns:defKey>[^<]*", "<tns:defKey>") },
				{ "name.xml", ERROR_BPMN_DEFINITION_NAME_EMPTY, text.replaceAll("<tns:name>[^<]*", "<tns:name>") },
				{ "xml.xml", ERROR_BPMN_DEFINITION_XML_OBJECT_EMPTY, text.replaceAll("<tns:bpmdefxml>.*</tns:bpmdefxml>", "") },
				{ "parse.xml", ERROR_BPMN_DEFINITION_PARSE_XML, "<bad" },
				{ "bo.xml", ERROR_FORM_BO_NOT_EXIST, text.replace(b64, Base64.getEncoder().encodeToString(withBo.getBytes(UTF_8))) } };
		for (Object[] b : bad) {
			// Each case gets a directory of its own next to the export, so each import sees only
			// its one file.
			File badDir = new File(dir.getPath() + b[0]);
			badDir.mkdirs();
			Files.write(new File(badDir, (String) b[0]).toPath(), ((String) b[2]).getBytes(UTF_8));
			fails((StateEnum) b[1], () -> bpmDefine.importBpm(badDir.getPath(), "jdef5", false, null));
		}
	}

	@Test
	void deleteWithPreCheck() throws Exception {
		login("jdef6", true);
		BpmDefinePo def = deploy("one-task.xml", "jdefDel", "user1", "jdef6");
		BpmDefinePo busy = deploy("one-task.xml", "jdefDelBusy", "user1", "jdef6");
		start("jdefDelBusy", "jdef6", "jdef-d1");
		DefaultQueryFilter filter = new DefaultQueryFilter();
		// Refused in turn: a running instance, a user without delete rights, an unknown id, and a
		// test status of 'run'.
		fails(ERROR_BPMN_INSTANCE_EXISTED, () -> repo.cannotDelete(filter, "jdef6", true, busy.getId()));
		fails(ERROR_AUTHORITY_DELETE, () -> repo.cannotDelete(filter, "jdef6x", false, def.getId()));
		fails(ERROR_BPMN_DEFINITION_NOT_EXISTED, () -> repo.cannotDelete(filter, "jdef6", true, "jdef-none"));
		jdbc.update("UPDATE IBPS_BPM_DEFINE SET TEST_STATUS_ = 'run' WHERE ID_ = ?", busy.getId());
		fails(ERROR_BPMN_DEFINITION_OFFICIAL_STATUS_DELETE, () -> repo.cannotDelete(filter, "jdef6", true, busy.getId()));

		// With no instance the check passes. Removal then clears the XML, user ranges and the
		// engine definition.
		repo.cannotDelete(filter, "jdef6", true, def.getId());
		jdbc.update("INSERT INTO IBPS_BPM_USER_RANGE(ID_, DEF_ID_, NODE_ID_) VALUES ('jdef6ur', ?, 'Task1')", def.getId());
		bpmDefine.removeByDefIds(def.getId());
		assertEquals(0L, col("SELECT (SELECT COUNT(*) FROM IBPS_BPM_DEFINE WHERE DEF_KEY_ = 'jdefDel') + (SELECT COUNT(*) FROM IBPS_BPM_DEFINE_XML WHERE ID_ = ?1)"
				+ " + (SELECT COUNT(*) FROM IBPS_BPM_USER_RANGE WHERE DEF_ID_ = ?1) + (SELECT COUNT(*) FROM ACT_RE_PROCDEF WHERE ID_ = ?2)", def.getId(), def.getBpmnDefId()));
	}

	@Test
	void queryByAuthorisation() throws Exception {
		login("jdef7", false);
		BpmDefinePo def = deploy("one-task.xml", "jdefQuery", "user1", "jdef7");
		// The grant runs from employee jdef7 through auth jdef7a to key jdefQuery with manage
		// rights. That is what makes the one row visible, with delete allowed.
		jdbc.update("INSERT INTO IBPS_RIGHTS_DEF(ID_, TYPE_, RIGHTS_ID_, ENTITY_TYPE_, ENTITY_ID_) VALUES ('jdef7r', 'bpmAuth', 'jdef7a', 'employee', 'jdef7')");
		jdbc.update("INSERT INTO IBPS_BPM_AUTH_DEF(ID_, AUTH_ID_, DEF_KEY_, RIGHTS_) VALUES ('jdef7d', 'jdef7a', 'jdefQuery', 'manage')");
		List<BpmDefinePo> list = repo.query(new DefaultQueryFilter(), "jdef7", false);
		assertEquals(1, list.size());
		assertEquals("jdefQuery", list.get(0).getDefKey());
		assertEquals("Y", list.get(0).getAuthorizeRight().getManagementDel());

		String bpmnXml = def.getBpmnXml();
		// An added userTask is judged an add. An empty id gives "pass". Unparsable XML gives
		// failed with a fixed message.
		Map<String, Object> judged = repo.operationJudgment(def.getId(), bpmnXml.replace("</process>", "<userTask id=\"Task9\"/></process>"));
		assertEquals(Arrays.asList("success", "Operation-Add"), Arrays.asList(judged.get("result"), judged.get("operation")));
		assertEquals("pass", repo.operationJudgment("", bpmnXml).get("operation"));
		judged = repo.operationJudgment(def.getId(), "<bad");
		assertEquals(Arrays.asList("failed", "操作失败"), Arrays.asList(judged.get("result"), judged.get("message")));
		// An unknown key gives null.
		assertNull(repo.getByDefKey("jdef-none"));
	}

	@Test
	void jumpRanges() throws Exception {
		login("jdef8", true);
		// The field is set on the target behind any proxy. It is reset in finally so later deploys
		// make no jump ranges.
		Object target = AopTestUtils.getUltimateTargetObject(bpmDefine);
		ReflectionTestUtils.setField(target, "jumpRangeEnabled", true);
		BpmDefinePo def;
		try {
			def = deploy("jdef-abc.xml", "jdefJump");
		} finally {
			ReflectionTestUtils.setField(target, "jumpRangeEnabled", false);
		}
		Map<String, List<String>> ranges = new HashMap<String, List<String>>();
		for (Map<String, Object> r : jdbc.queryForList("SELECT * FROM IBPS_BPM_DEFINE_JUMP_RANGE WHERE DEF_ID_ = ?", def.getId())) {
			ranges.put((String) r.get("NODE_ID_"), Arrays.asList((String) r.get("JUMP_RANGE_"), (String) r.get("REJECT_JUMP_RANGE_")));
		}
		// A's jump range holds E; its reject range does not.
		assertEquals(set("B,C,Fork,E"), set(ranges.get("A").get(0)));
		assertEquals(set("B,C,Fork"), set(ranges.get("A").get(1)));
		assertEquals(set("A,B,C"), ranges.keySet()); // P1, P2: each branch a zone of its own, nothing to jump to

		// A process with no nodes gives no rows.
		jumpRange.createJumpRange("jdef8x", "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\"><process id=\"jdef8x\"/></definitions>");
		assertNull(col("SELECT ID_ FROM IBPS_BPM_DEFINE_JUMP_RANGE WHERE DEF_ID_ = 'jdef8x'"));
		String noStart = def.getBpmnXml().replaceAll("<startEvent[^>]*/>|<startEvent.*?</startEvent>", "");
		// Without a start event, the NullPointerException comes wrapped in a BaseException.
		assertTrue(assertThrows(BaseException.class, () -> jumpRange.createJumpRange("jdef8y", noStart)).getCause() instanceof NullPointerException);
	}

}

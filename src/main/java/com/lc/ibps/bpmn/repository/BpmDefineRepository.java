/*
 * Declares the String-keyed repository for BpmDefine process definitions. It adds lookups by
 * definition key, id, BPMN id and deployment id, with optional XML loading. It also covers
 * call-activity resolution, version queries, user-scoped listing with favorites, delete checks,
 * export and format conversion, and map-returning batch lookups by ids.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.query.BpmDefFieldSorts;
import com.lc.ibps.bpmn.persistence.query.BpmDefQueryFields;
import java.util.List;
import java.util.Map;

public interface BpmDefineRepository extends IRepository<String, BpmDefinePo, BpmDefine> {

	BpmDefinePo getByDefKey(String defKey);

	/**
	 * Locates a called definition from the parent definition id, parent node id and a source
	 * definition id.
	 */
	BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId);

	List<BpmDefinePo> findCallActivity(String parentDefId);

	BpmDefinePo getByDefId(String defId);

	/**
	 * Overload with a needXml flag; the one-argument getByDefKey above takes no such flag.
	 */
	BpmDefinePo getByDefKey(String defKey, boolean needXml);

	BpmDefinePo getCallActByDefKey(String defKey, String parentDefId, String parentNodeId, String srcDefId, boolean needXml);

	/**
	 * Same needXml overload pattern as getByDefKey, keyed by definition id.
	 */
	BpmDefinePo getByDefId(String defId, boolean needXml);

	String getDefIdByBpmnDefId(String bpmnDefId);

	List<BpmDefinePo> findByDefKey(String defKey);

	List<BpmDefinePo> findByCreatorId(String userId);

	List<BpmDefinePo> findHisByDefKey(String defKey);

	/**
	 * Returns an Integer, so the result can be null as well as a number.
	 */
	Integer getMaxVersion(String defKey);

	List<BpmDefinePo> find(BpmDefQueryFields bpmDefQueryFields, FieldRelation fieldRelation, BpmDefFieldSorts bpmDefFieldSorts);

	/**
	 * Count partner to the QueryFilter query at the end, taking the same current user and isSuper
	 * inputs.
	 */
	Integer queryCount(QueryFilter queryFilter, String curUser, boolean isSuper);

	List<BpmDefinePo> queryByFavorites(QueryFilter queryFilter, String curUser, boolean isSuper);

	/**
	 * Returns nothing; the work is done on the definitions list that is passed in.
	 */
	void loadFavorites(List<BpmDefinePo> definitions, String curUser);

	BpmDefinePo getByBpmnDefId(String bpmnDefId);

	BpmDefinePo getByBpmnDeployId(String bpmnDeployId);

	List<BpmDefinePo> findByMap(Map<String, Object> map);

	/**
	 * Returns a String, while the overload below returns void and adds a Boolean isSuper before
	 * the varargs ids.
	 */
	String cannotDelete(QueryFilter queryFilter, String curUser, String... ids);

	void cannotDelete(QueryFilter queryFilter, String curUser, Boolean isSuper, String... ids);

	void export(List<String> idList, String realFilePath);

	/**
	 * load and parse work in opposite directions with a shared DataFormat: load turns an entity
	 * into a String, and parse turns a String into an entity.
	 */
	String load(BpmDefinePo po, DataFormat dataFormat);

	BpmDefinePo parse(String str, DataFormat dataFormat);

	List<BpmDefinePo> queryDef(String curUser, boolean isSuper);

	/**
	 * Takes a definition id and a raw definition XML string and returns a loosely typed map.
	 */
	Map<String, Object> operationJudgment(String defId, String defXml);

	List<BpmDefinePo> findByBoCodes(String... boCodes);

	/**
	 * Takes an int version alongside the bo code, unlike the String-typed keys elsewhere.
	 */
	List<BpmDefinePo> findByBoCodeVersion(String boCode, int version);

	/**
	 * Checks a defKey against a defId and returns a primitive boolean.
	 */
	boolean isDefKeyExists(String defId, String defKey);

	List<BpmDefinePo> findByDefKeys(List<String> defKeys);

	List<BpmDefinePo> findByParentDefIds(List<String> defIds);

	List<BpmDefinePo> findByParentDefKeys(List<String> defKeys);

	/**
	 * These three batch reads return maps keyed by String instead of lists, taking definition ids
	 * or instance ids.
	 */
	Map<String, BpmDefinePo> findBpmDefineMessageByIds(List<String> defIds);

	Map<String, BpmDefinePo> findApproveDefIconByInstIds(List<String> instIds);

	Map<String, BpmDefinePo> findTaskChangeDefIconByInstIds(List<String> instIds);

	/**
	 * Two query overloads: one with typed query fields, a FieldRelation and a Page, the other with
	 * a QueryFilter, the current user and isSuper.
	 */
	List<BpmDefinePo> query(BpmDefQueryFields bpmDefQueryFields, FieldRelation fieldRelation, Page page);

	List<BpmDefinePo> query(QueryFilter queryFilter, String curUser, boolean isSuper);
}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程定义 查询对象，用作查询接口
 * </pre>
 */
public interface BpmDefineQueryDao extends IQueryDao<String, BpmDefinePo> {

	BpmDefinePo getByDefKey(String defKey, boolean needXml);

	BpmDefinePo getByDefId(String defId, boolean needXml);

	/**
	 * Boxed Integer, so callers must check for null before unboxing or doing arithmetic on it.
	 */
	Integer getMaxVersion(String defKey);

	BpmDefinePo getByBpmnDefId(String bpmnDefId);

	List<BpmDefinePo> findByDefKey(String defKey);

	List<BpmDefinePo> findByCreatorId(String userId);

	List<BpmDefinePo> findHisByDefKey(String defKey);

	BpmDefinePo getByBpmnDeployId(String bpmnDeployId);

	List<BpmDefinePo> findByMap(Map<String, Object> map);

	List<BpmDefinePo> queryDef(Map<String, Object> map);

	/**
	 * Varargs: calling with no codes passes an empty array, not null.
	 */
	List<BpmDefinePo> findByBoCodes(String... boCodes);

	BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId);

	List<BpmDefinePo> findCallActivity(String parentDefId);

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

import java.util.List;

/**
 * <pre>
 * 描述：流程动作定义 查询对象，用作查询接口
 * </pre>
 */
public interface BpmDefineActionSettingQueryDao extends IQueryDao<String, BpmDefineActionSettingPo> {

	/**
	 * 流程定义的动作设置
	 */
	List<BpmDefineActionSettingPo> findByDefId(String defId);

	/**
	 * 流程定义节点的动作设置
	 */
	List<BpmDefineActionSettingPo> findByDefIdNodeId(String defId, String nodeId);

}

/*
 * Loads process action settings for a definition, for one node of it, or for an execution lookup.
 * The definition and node finders call the query DAO directly. findByExecute builds a parameter
 * map and goes through the inherited findByKey with a query key and an ids key. The getters supply
 * the inherited repository with the entity class, the DAO, the ibps.bpm.def cache region and the
 * type name.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefineActionSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.repository.BpmDefineActionSettingRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程动作定义 处理实现类
 * </pre>
 */
@Repository
public class BpmDefineActionSettingRepositoryImpl extends AbstractRepository<String,BpmDefineActionSettingPo,BpmDefineActionSetting> implements BpmDefineActionSettingRepository {

	/**
	 * Spring injects it through the setter. getQueryDao returns it, and the two DAO finders below
	 * call it directly.
	 */
	private BpmDefineActionSettingQueryDao bpmDefineActionSettingQueryDao;

	@Autowired
	public void setBpmDefineActionSettingQueryDao(BpmDefineActionSettingQueryDao bpmDefineActionSettingQueryDao) {
		this.bpmDefineActionSettingQueryDao = bpmDefineActionSettingQueryDao;
	}

	public Class<BpmDefineActionSettingPo> getPoClass() {
		return BpmDefineActionSettingPo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefineActionSettingPo> getQueryDao() {
		return bpmDefineActionSettingQueryDao;
	}

	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * Type name reported to the inherited repository alongside the cache region.
	 */
	public String getInternalType() {
		return "BpmDefineActionSetting";
	}

	@Override
	public List<BpmDefineActionSettingPo> findByDefId(String defId) {
		// Goes straight to the DAO, bypassing the inherited findByKey path that findByExecute
		// uses.
		return bpmDefineActionSettingQueryDao.findByDefId(defId);
	}

	@Override
	public List<BpmDefineActionSettingPo> findByDefIdNodeId(String defId, String nodeId) {
		return bpmDefineActionSettingQueryDao.findByDefIdNodeId(defId, nodeId);
	}

	@Override
	public List<BpmDefineActionSettingPo> findByExecute(String type, String procDefId, String nodeId, String actionName) {
		// The keys type, procDefId, nodeId and actionName must match the parameter names in the
		// findByExecute and findIdsByExecute queries.
		Map<String, Object> param = b().a("type", type).a("procDefId", procDefId).a("nodeId", nodeId).a("actionName", actionName).p();
		return findByKey("findByExecute", "findIdsByExecute", param);
	}
	
}

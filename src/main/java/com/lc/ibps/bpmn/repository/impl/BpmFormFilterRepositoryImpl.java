/*
 * Resolves form permission rules for a process node and falls back to a rule for the whole
 * definition. getByDefIdNodeId first asks for rules matching both definition and node and takes
 * the first one. Only when that list is empty does it call getByDefId, which also keeps the first
 * match or returns null.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmFormFilter;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;
import com.lc.ibps.bpmn.repository.BpmFormFilterRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：表单权限规则表 处理实现类
 * </pre>
 */
@Repository
public class BpmFormFilterRepositoryImpl extends AbstractRepository<String,BpmFormFilterPo,BpmFormFilter> implements BpmFormFilterRepository {

	private BpmFormFilterQueryDao bpmFormFilterQueryDao;

	@Autowired
	public void setBpmFormFilterQueryDao(BpmFormFilterQueryDao bpmFormFilterQueryDao) {
		this.bpmFormFilterQueryDao = bpmFormFilterQueryDao;
	}

	/**
	 * Index name reported to the inherited repository code.
	 */
	public String getInternalElasticsearchIndex() {
		return "ibps_bpm_form_filter";
	}

	@Override
	protected IQueryDao<String, BpmFormFilterPo> getQueryDao() {
		return bpmFormFilterQueryDao;
	}

	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	public Class<BpmFormFilterPo> getPoClass() {
		return BpmFormFilterPo.class;
	}

	@Override
	public List<BpmFormFilterPo> findByDefIdNodeId(String defId, String nodeId) {
		// Both defId and nodeId go into the map for the findByDefIdNodeId and findIdsByDefIdNodeId
		// queries.
		List<BpmFormFilterPo> list = findByKey("findByDefIdNodeId", "findIdsByDefIdNodeId", b().a("defId", defId).a("nodeId", nodeId).p());
		return list;
	}

	@Override
	public BpmFormFilterPo getByDefId(String defId) {
		List<BpmFormFilterPo> list = findByKey("getByDefId", "getIdsByDefId", b().a("defId", defId).p());
		// With several matches the first one in query order wins; with none the result is null.
		return BeanUtils.isNotEmpty(list) ? list.get(0) : null;
	}

	@Override
	public BpmFormFilterPo getByDefIdNodeId(String defId, String nodeId) {
		BpmFormFilterPo po = null;
		
		// A node with its own rule gets that rule. A node without one gets the definition's rule,
		// and if neither exists the result is null.
		List<BpmFormFilterPo> list = findByDefIdNodeId(defId, nodeId);
		if(BeanUtils.isNotEmpty(list)){
			po = list.get(0);
			return po;
		}
		po = getByDefId(defId);
		
		return po;
	}

}

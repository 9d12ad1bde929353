/*
 * Loads process trigger-flow settings, each of which owns a list of BpmTrigerParamPo rows. The
 * four lookups here, loadCascade, findByDefIdAndNodeId, findByDefId and getByDefIdNodeIdKey, first
 * load the flows. Each then calls BpmTrigerParamRepository.findByMainId with every flow's ID to
 * attach its parameters. All four return null when a required argument is empty. Both this
 * repository and the parameter repository use the ibps.bpm.def cache name.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTrigerFlow;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerParamRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：activiti流程监听配置表实体对象repository接口实现
 * </pre>
 */
@Repository
public class BpmTrigerFlowRepositoryImpl extends AbstractRepository<String, BpmTrigerFlowPo, BpmTrigerFlow> implements BpmTrigerFlowRepository {
	
	private BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao;
	
	private BpmTrigerParamRepository bpmTrigerParamRepository;
	
	@Autowired
	public void setBpmTrigerFlowQueryDao(BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao) {
		this.bpmTrigerFlowQueryDao = bpmTrigerFlowQueryDao;
	}
	
	@Autowired
	public void setBpmTrigerParamRepository(BpmTrigerParamRepository bpmTrigerParamRepository) {
		this.bpmTrigerParamRepository = bpmTrigerParamRepository;
	}
	
	@Override
	public Class<BpmTrigerFlowPo> getPoClass() {
		return BpmTrigerFlowPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTrigerFlowPo> getQueryDao() {
		return bpmTrigerFlowQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * 加载级联实体，包含子表数据
	 * { @inheritDoc }
	 */
	@Override
	public BpmTrigerFlowPo loadCascade(String id) {
		BpmTrigerFlowPo bpmTrigerFlowPo = null;
		if (StringUtil.isNotEmpty(id)) {
			// get returns the flow row alone; its parameters are attached only when both the
			// object and its ID are non-empty, otherwise the bare result of get is returned.
			bpmTrigerFlowPo = get(id);

			if (BeanUtils.isNotEmpty(bpmTrigerFlowPo) && BeanUtils.isNotEmpty(bpmTrigerFlowPo.getId())) {

				// 获取BpmTrigerParamPo对象列表，并设置到数据对象中
				List<BpmTrigerParamPo> bpmTrigerParamPoList = bpmTrigerParamRepository.findByMainId(bpmTrigerFlowPo.getId());
				bpmTrigerFlowPo.setBpmTrigerParamPoList(bpmTrigerParamPoList);
			}
		}

		return bpmTrigerFlowPo;
	}
	
	@Override
	public List<BpmTrigerFlowPo> findByDefIdAndNodeId(String procDefId, String nodeId){
		// If either ID is empty the method returns null rather than an empty list, so callers must
		// check for null.
		if(StringUtil.isEmpty(procDefId) || StringUtil.isEmpty(nodeId)) return null;
		List<BpmTrigerFlowPo> list = findByKey("findByDefIdAndNodeId", "findIdsByDefIdAndNodeId", b().a("defId", procDefId).a("nodeId", nodeId).p());
		// One findByMainId call is made per flow, so a result of 5 flows makes 5 extra parameter
		// lookups.
		if(BeanUtils.isNotEmpty(list)){
			for(BpmTrigerFlowPo po : list){
				// 获取BpmTrigerParamPo对象列表，并设置到数据对象中
				List<BpmTrigerParamPo> bpmTrigerParamPoList = bpmTrigerParamRepository.findByMainId(po.getId());
				po.setBpmTrigerParamPoList(bpmTrigerParamPoList);
			}
		}
		return list;
	}

	@Override
	public List<BpmTrigerFlowPo> findByDefId(String defId) {
		// An empty defId gives null, not an empty list.
		if(StringUtil.isEmpty(defId)){
			return null;
		}
		
		List<BpmTrigerFlowPo> list = findByKey("findByDefId", "findIdsByDefId", b().a("defId", defId).p());
		
		if(BeanUtils.isNotEmpty(list)){
			for(BpmTrigerFlowPo po : list){
				// 获取BpmTrigerParamPo对象列表，并设置到数据对象中
				List<BpmTrigerParamPo> bpmTrigerParamPoList = bpmTrigerParamRepository.findByMainId(po.getId());
				po.setBpmTrigerParamPoList(bpmTrigerParamPoList);
			}
		}
		
		return list;
	}

	@Override
	public BpmTrigerFlowPo getByDefIdNodeIdKey(String defId, String nodeId, String defKey) {
		// All three keys are required; if any one is empty the method returns null before
		// querying.
		if(StringUtil.isEmpty(defId) || StringUtil.isEmpty(nodeId) || StringUtil.isEmpty(defKey)){
			return null;
		}
		
		// Two steps: the getIdByDefIdNodeIdKey statement is used only for the ID it carries, and
		// the full flow is then loaded with get using that ID.
		BpmTrigerFlowPo idPo = bpmTrigerFlowQueryDao.getByKey("getIdByDefIdNodeIdKey", b().a("defId", defId).a("nodeId", nodeId).a("defKey", defKey).p());
		if(BeanUtils.isEmpty(idPo)){
			return null;
		}
		BpmTrigerFlowPo po = get(idPo.getId());
		// If get finds nothing for that ID, null is returned and no parameter lookup is made.
		if(BeanUtils.isNotEmpty(po)){
			// 获取BpmTrigerParamPo对象列表，并设置到数据对象中
			List<BpmTrigerParamPo> bpmTrigerParamPoList = bpmTrigerParamRepository.findByMainId(po.getId());
			po.setBpmTrigerParamPoList(bpmTrigerParamPoList);
		}
		return po;
	}
	
}

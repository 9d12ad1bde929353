/*
 * Domain service for execution records that erases runtime and history data of process instances.
 * delByInstList deletes, in this order: runtime variables, candidates, tasks and event
 * subscriptions; then every execution row found by a recursive lookup; then history variables,
 * candidates, tasks, activity instances and process instances. delByInstIdExecNodeId deletes
 * executions of one instance at selected nodes. All writes go through the injected
 * ActExecutionDao, which the AbstractDomain base class also reaches through getInternalDao.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActExecution extends AbstractDomain<String, ActExecutionPo> {

	private static final long serialVersionUID = 8454076269223755710L;


	private ActExecutionQueryDao actExecutionQueryDao;
	private ActExecutionDao actExecutionDao;
	
	private BpmInstQueryDao bpmInstQueryDao;
	private BpmExecRepository bpmExecRepository;

	@Autowired
	public void setActExecutionQueryDao(ActExecutionQueryDao actExecutionQueryDao) {
		this.actExecutionQueryDao = actExecutionQueryDao;
	}

	@Autowired
	public void setActExecutionDao(ActExecutionDao actExecutionDao) {
		this.actExecutionDao = actExecutionDao;
	}
	
	@Autowired
	public void setBpmInstQueryDao(BpmInstQueryDao bpmInstQueryDao) {
		this.bpmInstQueryDao = bpmInstQueryDao;
	}
	
	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}


	@Override
	protected void init() {}

	@Override
	public Class<ActExecutionPo> getPoClass() {
		return ActExecutionPo.class;
	}

	@Override
	protected IDao<String, ActExecutionPo> getInternalDao() {
		return actExecutionDao;
	}

	@Override
	protected IQueryDao<String, ActExecutionPo> getInternalQueryDao() {
		return actExecutionQueryDao;
	}


	/**
	 * Returns at once on a null or empty list. getExecutionCascade sorts instList in place, adds
	 * child execution ids to it and returns that same list. So after this call, the history
	 * deletes below also receive the child ids.
	 */
	public void delByInstList(List<String> instList) {
		if(BeanUtils.isEmpty(instList))return;
		actExecutionDao.delVarsByInstList(instList);
		actExecutionDao.delCandidateByInstList(instList);
		actExecutionDao.delTaskByByInstList(instList);
		actExecutionDao.delEventSubByInstList(instList);
		
		List<String> allActList = getExecutionCascade(instList);
		
		delExecutionByInstList(allActList);
		
		actExecutionDao.delHiVarByInstList(instList);
		actExecutionDao.delHiCandidateByInstList(instList);
		actExecutionDao.delHiTaskByInstList(instList);
		
		actExecutionDao.delHiActInstByInstList(instList);
		actExecutionDao.delHiProcinstByInstList(instList);
	}

	/**
	 * Deletes one row per id through the DAO, in list order. A null or empty list deletes nothing.
	 */
	private void delExecutionByInstList(List<String> allActList) {
		if(BeanUtils.isNotEmpty(allActList)){
			for(String id:allActList){
				actExecutionDao.delete(id);
			}
		}
	}

	/**获取删除的执行数据
	 * @param instList
	 * @return
	 */
	private List<String> getExecutionCascade(List<String> instList){
		// Each call looks up execution ids under the given ids, drops those already in the input,
		// and recurses on the rest; empty input returns null and ends the recursion. Example:
		// lookup of [A] gives [A,B], so recurse on [B]; lookup gives [B,C], so recurse on [C];
		// lookup gives [C], so recurse on [], which returns null. Back up the chain this yields
		// [C], then [C,B], then [C,B,A].
		if(BeanUtils.isEmpty(instList))return null;
		List<String> rsList = actExecutionQueryDao.getByInstList(instList);
		if(BeanUtils.isNotEmpty(rsList))rsList.removeAll(instList);
		List<String> rsListTmp = getExecutionCascade(rsList);
		if(BeanUtils.isNotEmpty(rsListTmp)){
			// Removing before adding keeps each child id in the merged list only once.
			instList.removeAll(rsListTmp);
			instList.addAll(rsListTmp);
		}
		// Ids are put in descending string order, not tree-depth order, before being returned.
		Collections.sort(instList);
		Collections.reverse(instList);
		return instList;
	}

	/**
	 * Returns silently if the process instance is not found or findBehandNodeIds yields no node
	 * ids. Otherwise it deletes the executions of the instance's BPMN instance id at those nodes,
	 * leaving out notIncludeExecuteIds.
	 */
	public void delByInstIdExecNodeId(String procInstId, String targetNodeId, String notIncludeExecuteIds) {
		BpmInstPo instPo=(BpmInstPo)bpmInstQueryDao.get(procInstId);
		if(BeanUtils.isEmpty(instPo))return;
		List<String> nodeIds=bpmExecRepository.findBehandNodeIds(null, procInstId, targetNodeId,true);
		if(BeanUtils.isEmpty(nodeIds))return;
		actExecutionDao.delByInstIdExecNodeId(instPo.getBpmnInstId(),nodeIds,notIncludeExecuteIds);
	}

	
	@Override
	protected void postDeleteLog(String id, ActExecutionPo oldData) {
		// When no old row was loaded for the id, the base class's delete-log step is skipped.
		if(BeanUtils.isEmpty(oldData)) return;
		super.postDeleteLog(id, oldData);
	}
	

}

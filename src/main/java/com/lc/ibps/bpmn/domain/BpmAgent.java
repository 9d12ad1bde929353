/*
 * Domain service for agent records and their child definition and condition rows, kept in
 * BpmAgentDef and BpmAgentCondition. The base class loads single records through a function that
 * calls the repository's loadCascade, and is given a cache name that the two child services also
 * return. saveCascade writes the parent and then its children; deleteByIdsCascade removes the
 * children before the parents; setEnable reads a record while a for-update flag is set, then
 * updates it.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BPM_AGENT 领域模型
 *
 */
@Service
public class BpmAgent extends AbstractDomain<String, BpmAgentPo> {


	private static final long serialVersionUID = 762001023953595146L;


	private BpmAgentDao bpmAgentDao;
	private BpmAgentQueryDao bpmAgentQueryDao;
	private BpmAgentRepository bpmAgentRepository;
	private BpmAgentDef bpmAgentDef;
	private BpmAgentCondition bpmAgentCondition;

	@Autowired
	public void setBpmAgentDao(BpmAgentDao bpmAgentDao) {
		this.bpmAgentDao = bpmAgentDao;
	}

	@Autowired
	public void setBpmAgentQueryDao(BpmAgentQueryDao bpmAgentQueryDao) {
		this.bpmAgentQueryDao = bpmAgentQueryDao;
	}
	
	@Autowired
	public void setBpmAgentRepository(BpmAgentRepository bpmAgentRepository) {
		this.bpmAgentRepository = bpmAgentRepository;
	}
	
	@Autowired
	public void setBpmAgentDef(BpmAgentDef bpmAgentDef) {
		this.bpmAgentDef = bpmAgentDef;
		
	}
	
	@Autowired
	public void setBpmAgentCondition(BpmAgentCondition bpmAgentCondition) {
		this.bpmAgentCondition = bpmAgentCondition;
	}
	
	@Override
	protected void init() {}

	@Override
	public Class<BpmAgentPo> getPoClass() {
		return BpmAgentPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmAgentPo> getInternalQueryDao() {
		return bpmAgentQueryDao;
	}

	@Override
	protected IDao<String, BpmAgentPo> getInternalDao() {
		return bpmAgentDao;
	}
	
	
	/**
	 * Marked transient so serialization skips it. Each id is passed to
	 * bpmAgentRepository.loadCascade.
	 */
	private transient Function<String,BpmAgentPo> functionGet=new Function<String, BpmAgentPo>() {
		
		@Override
		public BpmAgentPo apply(String t) {
			return bpmAgentRepository.loadCascade(t);
		}
	};
	
	/**
	 * Registers the function with the base class through setFunctionGet on every call, then
	 * returns it.
	 */
	@Override
	protected Function<String, BpmAgentPo> getInternalFunctionGet() {
		setFunctionGet(functionGet);
		return functionGet;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}
	
	/**
	 * The parent is saved first, and its id is then copied into every child row. When
	 * isDelBeforeSave is true, existing children of that id are deleted before the new ones are
	 * batch-created, so the lists replace the old rows rather than add to them. An empty list
	 * creates nothing.
	 */
	public void saveCascade(BpmAgentPo data){
		save(data);
		if(data.isDelBeforeSave()){
			bpmAgentDef.deleteByMainId(data.getId());
			bpmAgentCondition.deleteByMainId(data.getId());
		}
		if(BeanUtils.isNotEmpty(data.getBpmAgentDefPoList())){
			List<BpmAgentDefPo> agentDefList=new ArrayList<BpmAgentDefPo>();
			for(BpmAgentDefPo po:data.getBpmAgentDefPoList()){
				po.setAgentId(data.getId());
				agentDefList.add(po);
			}
			bpmAgentDef.createBatch(agentDefList);
		}
		if(BeanUtils.isNotEmpty(data.getBpmAgentConditionPoList())){
			List<BpmAgentConditionPo> agentConditionList=new ArrayList<BpmAgentConditionPo>();
			for(BpmAgentConditionPo po:data.getBpmAgentConditionPoList()){
				po.setAgentId(data.getId());
				agentConditionList.add(po);
			}
			bpmAgentCondition.createBatch(agentConditionList);
			
		}
	}

	/**
	 * Children of every id are deleted before deleteByIds removes the parent rows. A null array
	 * throws NullPointerException in the loop.
	 */
	public void deleteByIdsCascade(String[] ids) {
		for(String id:ids){
			bpmAgentDef.deleteByMainId(id);
			bpmAgentCondition.deleteByMainId(id);
		}
		deleteByIds(ids);
	}


	/**
	 * Only the get runs between setForUpdate and removeForUpdate. The flag is cleared before
	 * isEnabled is changed and the record is written back through update.
	 */
	public void setEnable(String id, String isEnabled) {
		bpmAgentRepository.setForUpdate();
		BpmAgentPo po=bpmAgentRepository.get(id);
		bpmAgentRepository.removeForUpdate();
		po.setIsEnabled(isEnabled);
		update(po);
	}

}

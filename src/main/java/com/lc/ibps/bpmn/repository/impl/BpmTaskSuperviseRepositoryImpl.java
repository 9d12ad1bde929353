/*
 * Loads task supervision entries and fills each loaded entry with its supervising users.
 * getInternal first runs the inherited load. When the entry is present, it fetches the entry's
 * users from BpmTaskSuperviseUserRepository, passes them through
 * BpmTaskSuperviseUtil.transSuperviseUser and sets the list on the entry. The record and user
 * repositories use the same ibps.bpm.running cache name.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseUserRepository;
import com.lc.ibps.bpmn.utils.BpmTaskSuperviseUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务督办实体对象repository接口实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRepositoryImpl extends AbstractRepository<String, BpmTaskSupervisePo, BpmTaskSupervise> implements BpmTaskSuperviseRepository {
	
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;
	/**
	 * Child repository used only by getInternal to attach the supervising users.
	 */
	private BpmTaskSuperviseUserRepository bpmTaskSuperviseUserRepository;
	
	@Autowired
	public void setBpmTaskSuperviseQueryDao(BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao) {
		this.bpmTaskSuperviseQueryDao = bpmTaskSuperviseQueryDao;
	}
	
	@Autowired
	public void setBpmTaskSuperviseUserRepository(BpmTaskSuperviseUserRepository bpmTaskSuperviseUserRepository) {
		this.bpmTaskSuperviseUserRepository = bpmTaskSuperviseUserRepository;
	}
	
	@Override
	public Class<BpmTaskSupervisePo> getPoClass() {
		return BpmTaskSupervisePo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSupervisePo> getQueryDao() {
		return bpmTaskSuperviseQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public void getInternal(BpmTaskSupervisePo p) {
		// The base load runs first; the user list is added afterwards and only when p is not
		// empty.
		super.getInternal(p);
		if(BeanUtils.isNotEmpty(p)){
			// setForUpdate and removeForUpdate bracket only the single findBySeperviseId call, so
			// the flag is already removed before transSuperviseUser runs.
			bpmTaskSuperviseUserRepository.setForUpdate();
			List<BpmTaskSuperviseUserPo> userList = bpmTaskSuperviseUserRepository.findBySeperviseId(p.getId());
			bpmTaskSuperviseUserRepository.removeForUpdate();
			// Its return value is not used, so anything it changes must be changed in the list
			// itself before the list is set on p.
			BpmTaskSuperviseUtil.transSuperviseUser(userList);
			p.setBpmTaskSuperviseUserList(userList);
		}
	}

	/**
	 * 根据催办ID获取督办数据
	 * 
	 * @param reminderId
	 *            催办ID
	 * @return
	 */
	@Override
	public List<BpmTaskSupervisePo> findByReminderId(String reminderId){
		// Returns a list, so one reminder ID may match several supervision entries.
		List<BpmTaskSupervisePo> result = findByKey("findByReminderId","findIdsByReminderId", b().a("reminderId", reminderId).p());
		return result;
	}
	
	@Override
	public Date getRelStartTime(String reminderId){
		return null;
	}
	
}

/*
 * Loads the users attached to a task supervision entry, binding BpmTaskSuperviseUserPo to its
 * query DAO under the ibps.bpm.running cache name. Its one custom lookup, findBySeperviseId, is
 * the call BpmTaskSuperviseRepositoryImpl.getInternal uses to fill each supervision entry's user
 * list.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseUser;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseUserRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务督办人员实体对象repository接口实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserRepositoryImpl extends AbstractRepository<String, BpmTaskSuperviseUserPo, BpmTaskSuperviseUser> implements BpmTaskSuperviseUserRepository {
	
	private BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao;
	
	@Autowired
	public void setBpmTaskSuperviseUserQueryDao(BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao) {
		this.bpmTaskSuperviseUserQueryDao = bpmTaskSuperviseUserQueryDao;
	}
	
	@Override
	public Class<BpmTaskSuperviseUserPo> getPoClass() {
		return BpmTaskSuperviseUserPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseUserPo> getQueryDao() {
		return bpmTaskSuperviseUserQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	/**
	 * 根据督办ID获取督办人员数据
	 * 
	 * @param seperviseId
	 *            督办ID
	 * @return
	 */
	@Override
	public List<BpmTaskSuperviseUserPo> findBySeperviseId(String seperviseId){
		// BpmTaskSuperviseRepositoryImpl.getInternal calls this between setForUpdate and
		// removeForUpdate, so a change here changes how every loaded supervision entry gets its
		// users.
		List<BpmTaskSuperviseUserPo> result = findByKey("findBySeperviseId","findIdsBySeperviseId", b().a("seperviseId", seperviseId).p());
		return result;
	}
	
}

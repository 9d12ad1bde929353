/*
 * Domain service for the links between authorizations and process definitions, and it uses the
 * same "ibps.bpm.auth" cache name as BpmAuth. Its one extra operation, updateNameByDefKey, keeps
 * the stored process name on every link for a definition key in step with a renamed process. It
 * loads the links through the repository and saves each one through the base update.
 */
package com.lc.ibps.bpmn.domain;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

/**
 * BpmAuthDef 领域对象
 */
@Service
public class BpmAuthDef extends AbstractDomain<String, BpmAuthDefPo> {

	private static final long serialVersionUID = 1L;

	private BpmAuthDefDao bpmAuthDefDao;
	private BpmAuthDefQueryDao bpmAuthDefQueryDao;

	@Autowired
	public void setBpmAuthDefDao(BpmAuthDefDao bpmAuthDefDao) {
		this.bpmAuthDefDao = bpmAuthDefDao;
	}

	@Autowired
	public void setBpmAuthDefQueryDao(BpmAuthDefQueryDao bpmAuthDefQueryDao) {
		this.bpmAuthDefQueryDao = bpmAuthDefQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmAuthDefPo> getPoClass() {
		return BpmAuthDefPo.class;
	}

	@Override
	protected IDao<String, BpmAuthDefPo> getInternalDao() {
		return bpmAuthDefDao;
	}

	@Override
	protected IQueryDao<String, BpmAuthDefPo> getInternalQueryDao() {
		return bpmAuthDefQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmAuthDefRepository bpmAuthDefRepository;

	@Autowired
	public void setBpmAuthDefRepository(BpmAuthDefRepository bpmAuthDefRepository) {
		this.bpmAuthDefRepository = bpmAuthDefRepository;
	}

	/**
	 * 同步授权中流程的名称
	 */
	public void updateNameByDefKey(String defKey, String defName) {
		// A null or empty result means no link uses this key, so there is nothing to rename.
		List<BpmAuthDefPo> list = bpmAuthDefRepository.findByDefKey(defKey);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmAuthDefPo po : list) {
			po.setDefName(defName);
			// Links are saved one by one, so three links for the key mean three update calls.
			update(po);
		}
	}
}

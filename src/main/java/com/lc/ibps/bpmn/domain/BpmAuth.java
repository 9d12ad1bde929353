/*
 * Domain service for process authorization records. Besides base CRUD, it imports the
 * authorizations that an imported process definition carries. importRights creates each
 * authorization that is not yet stored. For every rights entry whose definition key matches the
 * imported process, it then creates a link through the BpmAuthDef domain unless that authorization
 * already has a link for the key. The repositories serve only for existence checks, and the
 * domains do all writes.
 */
package com.lc.ibps.bpmn.domain;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

/**
 * BpmAuth 领域对象
 */
@Service
public class BpmAuth extends AbstractDomain<String, BpmAuthPo> {

	private static final long serialVersionUID = 1L;

	private BpmAuthDao bpmAuthDao;
	private BpmAuthQueryDao bpmAuthQueryDao;

	@Autowired
	public void setBpmAuthDao(BpmAuthDao bpmAuthDao) {
		this.bpmAuthDao = bpmAuthDao;
	}

	@Autowired
	public void setBpmAuthQueryDao(BpmAuthQueryDao bpmAuthQueryDao) {
		this.bpmAuthQueryDao = bpmAuthQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmAuthPo> getPoClass() {
		return BpmAuthPo.class;
	}

	@Override
	protected IDao<String, BpmAuthPo> getInternalDao() {
		return bpmAuthDao;
	}

	@Override
	protected IQueryDao<String, BpmAuthPo> getInternalQueryDao() {
		return bpmAuthQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmAuthRepository bpmAuthRepository;
	private BpmAuthDefRepository bpmAuthDefRepository;
	private BpmAuthDef bpmAuthDef;

	@Autowired
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	@Autowired
	public void setBpmAuthDefRepository(BpmAuthDefRepository bpmAuthDefRepository) {
		this.bpmAuthDefRepository = bpmAuthDefRepository;
	}

	@Autowired
	public void setBpmAuthDef(BpmAuthDef bpmAuthDef) {
		this.bpmAuthDef = bpmAuthDef;
	}

	/**
	 * 导入流程时导入授权：授权不存在时新建，并把流程加入授权的流程列表
	 */
	public void importRights(BpmDefinePo bpmDef) {
		List<BpmAuthPo> auths = bpmDef.getAuths();
		if (BeanUtils.isEmpty(auths)) {
			return;
		}
		for (BpmAuthPo auth : auths) {
			// A blank ID or an ID not found in storage both lead to create. An authorization that
			// already exists is left as it is and is not updated.
			if (StringUtil.isBlank(auth.getId()) || bpmAuthRepository.get(auth.getId()) == null) {
				create(auth);
			}
			List<BpmAuthDefPo> defs = auth.getRightsDefList();
			if (BeanUtils.isEmpty(defs)) {
				continue;
			}
			for (BpmAuthDefPo def : defs) {
				// Entries for other processes are skipped; bpmDef's key is dereferenced here, so
				// it must not be null.
				if (!bpmDef.getDefKey().equals(def.getDefKey())) {
					continue;
				}
				// An existing link for this authorization and key stops a second one, so
				// re-importing the same process adds no duplicate links.
				List<BpmAuthDefPo> exists = bpmAuthDefRepository.findByAuthIdDefKey(auth.getId(), def.getDefKey());
				if (BeanUtils.isNotEmpty(exists)) {
					continue;
				}
				// The imported ID is dropped before create, and the link is bound to this
				// authorization and named after the imported process.
				def.setId(null);
				def.setAuthId(auth.getId());
				def.setDefName(bpmDef.getName());
				bpmAuthDef.create(def);
			}
		}
	}
}

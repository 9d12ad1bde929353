/*
 * Domain service for users' common approval phrases. cancelOtherDefault queries the repository for
 * a user's phrases under an action that carry default flag Y. It then switches each of them to N
 * through the base update.
 */
package com.lc.ibps.bpmn.domain;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

/**
 * BpmCommonStatment 领域对象
 */
@Service
public class BpmCommonStatment extends AbstractDomain<String, BpmCommonStatmentPo> {

	private static final long serialVersionUID = 1L;

	private BpmCommonStatmentDao bpmCommonStatmentDao;
	private BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao;

	@Autowired
	public void setBpmCommonStatmentDao(BpmCommonStatmentDao bpmCommonStatmentDao) {
		this.bpmCommonStatmentDao = bpmCommonStatmentDao;
	}

	@Autowired
	public void setBpmCommonStatmentQueryDao(BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao) {
		this.bpmCommonStatmentQueryDao = bpmCommonStatmentQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmCommonStatmentPo> getPoClass() {
		return BpmCommonStatmentPo.class;
	}

	@Override
	protected IDao<String, BpmCommonStatmentPo> getInternalDao() {
		return bpmCommonStatmentDao;
	}

	@Override
	protected IQueryDao<String, BpmCommonStatmentPo> getInternalQueryDao() {
		return bpmCommonStatmentQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmCommonStatmentRepository bpmCommonStatmentRepository;

	@Autowired
	public void setBpmCommonStatmentRepository(BpmCommonStatmentRepository bpmCommonStatmentRepository) {
		this.bpmCommonStatmentRepository = bpmCommonStatmentRepository;
	}

	/**
	 * 取消用户在该动作下的其他默认常用语
	 */
	public void cancelOtherDefault(String action, String userId) {
		// The query runs on action, user and flag "Y", and passes null as the third criterion.
		List<BpmCommonStatmentPo> list = bpmCommonStatmentRepository.findByParams(action, userId, null, "Y");
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmCommonStatmentPo po : list) {
			// Each returned phrase is switched to "N" and saved on its own.
			po.setIsDefault("N");
			update(po);
		}
	}
}

/*
 * Domain service for the scheduled job records that belong to an auto-start configuration.
 * deleteByMainIdNotIds loads every job of a configuration, collects the IDs missing from a
 * keep-list and removes them in a single deleteByIds call. deleteByMainId is that same path with
 * no keep-list, so it removes every job of the configuration.
 */
package com.lc.ibps.bpmn.domain;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.repository.BpmAutoStartJobRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartJobDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartJobQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;

/**
 * BpmAutoStartJob 领域对象
 */
@Service
public class BpmAutoStartJob extends AbstractDomain<String, BpmAutoStartJobPo> {

	private static final long serialVersionUID = 1L;

	private BpmAutoStartJobDao bpmAutoStartJobDao;
	private BpmAutoStartJobQueryDao bpmAutoStartJobQueryDao;

	@Autowired
	public void setBpmAutoStartJobDao(BpmAutoStartJobDao bpmAutoStartJobDao) {
		this.bpmAutoStartJobDao = bpmAutoStartJobDao;
	}

	@Autowired
	public void setBpmAutoStartJobQueryDao(BpmAutoStartJobQueryDao bpmAutoStartJobQueryDao) {
		this.bpmAutoStartJobQueryDao = bpmAutoStartJobQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmAutoStartJobPo> getPoClass() {
		return BpmAutoStartJobPo.class;
	}

	@Override
	protected IDao<String, BpmAutoStartJobPo> getInternalDao() {
		return bpmAutoStartJobDao;
	}

	@Override
	protected IQueryDao<String, BpmAutoStartJobPo> getInternalQueryDao() {
		return bpmAutoStartJobQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmAutoStartJobRepository bpmAutoStartJobRepository;

	@Autowired
	public void setBpmAutoStartJobRepository(BpmAutoStartJobRepository bpmAutoStartJobRepository) {
		this.bpmAutoStartJobRepository = bpmAutoStartJobRepository;
	}

	/**
	 * 删除自动发起配置下的所有定时任务记录
	 */
	public void deleteByMainId(String autoId) {
		// A null keep-list means no job survives.
		deleteByMainIdNotIds(autoId, null);
	}

	/**
	 * 删除自动发起配置下不在 ids 中的定时任务记录
	 */
	public void deleteByMainIdNotIds(String autoId, List<String> ids) {
		List<BpmAutoStartJobPo> jobs = bpmAutoStartJobRepository.findByMainId(autoId);
		if (BeanUtils.isEmpty(jobs)) {
			return;
		}
		List<String> delIds = new ArrayList<String>();
		for (BpmAutoStartJobPo job : jobs) {
			// Example: jobs a, b and c with ids [b] delete a and c. An empty list, like null,
			// deletes all three.
			if (ids == null || !ids.contains(job.getId())) {
				delIds.add(job.getId());
			}
		}
		// Skipped when every job is kept, so deleteByIds is never called with an empty array.
		if (!delIds.isEmpty()) {
			deleteByIds(delIds.toArray(new String[0]));
		}
	}
}

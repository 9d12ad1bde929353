/*
 * Reads auto-start configuration records through the inherited findByKey, using a query DAO that
 * Spring injects. loadCascade loads one record and attaches its job rows, which come from a second
 * repository. getByDefId finds a configuration by definition id and then reloads it by id through
 * loadCascade, so the record it returns carries its job list. filterByQuartzParams returns plain
 * records with no jobs attached.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;
import com.lc.ibps.bpmn.repository.BpmAutoStartJobRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAutoStart;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;

/**
 * BpmAutoStart 仓库实现
 */
@Repository
public class BpmAutoStartRepositoryImpl extends AbstractRepository<String, BpmAutoStartPo, BpmAutoStart> implements BpmAutoStartRepository {

	/**
	 * Query DAO handed to the base class through getQueryDao. It stays null until Spring calls the
	 * setter below.
	 */
	private BpmAutoStartQueryDao bpmAutoStartQueryDao;

	@Autowired
	public void setBpmAutoStartQueryDao(BpmAutoStartQueryDao bpmAutoStartQueryDao) {
		this.bpmAutoStartQueryDao = bpmAutoStartQueryDao;
	}

	@Override
	public Class<BpmAutoStartPo> getPoClass() {
		return BpmAutoStartPo.class;
	}

	@Override
	protected IQueryDao<String, BpmAutoStartPo> getQueryDao() {
		return bpmAutoStartQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses the same cache name as the other definition-side repositories here: form rights,
		// guides, signatures and task reminders.
		return "ibps.bpm.def";
	}

	/**
	 * Source of the job rows that loadCascade attaches. It is not used on any other path in this
	 * class.
	 */
	private BpmAutoStartJobRepository bpmAutoStartJobRepository;

	@Autowired
	public void setBpmAutoStartJobRepository(BpmAutoStartJobRepository bpmAutoStartJobRepository) {
		this.bpmAutoStartJobRepository = bpmAutoStartJobRepository;
	}

	@Override
	public BpmAutoStartPo loadCascade(String id) {
		// A blank id returns null before any lookup is made.
		if (StringUtil.isBlank(id)) {
			return null;
		}
		BpmAutoStartPo po = get(id);
		if (po != null) {
			// Jobs are fetched only when the main record exists, so an unknown id gives null
			// without a second query.
			List<BpmAutoStartJobPo> jobs = bpmAutoStartJobRepository.findByMainId(id);
			po.setBpmAutoStartJobPoList(jobs);
		}
		return po;
	}

	@Override
	public BpmAutoStartPo getByDefId(String defId) {
		List<BpmAutoStartPo> list = findByKey("findByDefId", "findIdsByDefId", b().a("defId", defId).p());
		if (BeanUtils.isEmpty(list)) {
			return null;
		}
		// When several configurations share one defId, only the first in query order is kept. It
		// is then loaded again by its id so that its jobs come with it.
		return loadCascade(list.get(0).getId());
	}

	/**
	 * 根据定时任务的分组/任务名/触发器名找出自动发起配置
	 */
	@Override
	public List<BpmAutoStartPo> filterByQuartzParams(String group, String jobName, String trigName) {
		// Returns every configuration matching the group, job name and trigger name. These records
		// do not have the cascaded job list set.
		return findByKey("filterByQuartzParams", "filterIdsByQuartzParams",
				b().a("group", group).a("jobName", jobName).a("trigName", trigName).p());
	}
}

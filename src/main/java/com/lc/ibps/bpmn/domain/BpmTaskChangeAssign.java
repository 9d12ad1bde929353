/*
 * Domain service for the assignee records attached to a task change. On top of the base CRUD,
 * deleteByMainId loads every assignee of a change through the repository and removes them with one
 * deleteByIds call. Unlike the similar deletes in this package, it takes no keep-list.
 */
package com.lc.ibps.bpmn.domain;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

/**
 * BpmTaskChangeAssign 领域对象
 */
@Service
public class BpmTaskChangeAssign extends AbstractDomain<String, BpmTaskChangeAssignPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskChangeAssignDao bpmTaskChangeAssignDao;
	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	@Autowired
	public void setBpmTaskChangeAssignDao(BpmTaskChangeAssignDao bpmTaskChangeAssignDao) {
		this.bpmTaskChangeAssignDao = bpmTaskChangeAssignDao;
	}

	@Autowired
	public void setBpmTaskChangeAssignQueryDao(BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao) {
		this.bpmTaskChangeAssignQueryDao = bpmTaskChangeAssignQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmTaskChangeAssignPo> getPoClass() {
		return BpmTaskChangeAssignPo.class;
	}

	@Override
	protected IDao<String, BpmTaskChangeAssignPo> getInternalDao() {
		return bpmTaskChangeAssignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getInternalQueryDao() {
		return bpmTaskChangeAssignQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;

	@Autowired
	public void setBpmTaskChangeAssignRepository(BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository) {
		this.bpmTaskChangeAssignRepository = bpmTaskChangeAssignRepository;
	}

	/**
	 * 删除任务变更下的所有执行人
	 */
	public void deleteByMainId(String taskChangeId) {
		// A change with no assignees, whether null or empty, returns before any delete.
		List<BpmTaskChangeAssignPo> list = bpmTaskChangeAssignRepository.findByMainId(taskChangeId);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// Collects the IDs of every loaded row; none are filtered out.
		List<String> ids = new ArrayList<String>();
		for (BpmTaskChangeAssignPo po : list) {
			ids.add(po.getId());
		}
		// All IDs go in a single call, and because at least one row exists here, the array is
		// never empty.
		deleteByIds(ids.toArray(new String[0]));
	}
}

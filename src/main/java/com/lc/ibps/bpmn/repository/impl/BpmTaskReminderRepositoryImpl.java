/*
 * Reads task reminder settings through the inherited findByKey and draws on three other
 * repositories. Each reminder loaded through getInternal gets its supervise record attached.
 * findUserSetByTask turns a task's assignments into user ids. getRelStartTime reads execution
 * records to find when a related node started or finished.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

/**
 * BpmTaskReminder 仓库实现
 */
@Repository
public class BpmTaskReminderRepositoryImpl extends AbstractRepository<String, BpmTaskReminderPo, BpmTaskReminder> implements BpmTaskReminderRepository {

	/**
	 * Query DAO returned to the base class by getQueryDao. It stays null until Spring calls the
	 * setter.
	 */
	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;

	@Autowired
	public void setBpmTaskReminderQueryDao(BpmTaskReminderQueryDao bpmTaskReminderQueryDao) {
		this.bpmTaskReminderQueryDao = bpmTaskReminderQueryDao;
	}

	@Override
	public Class<BpmTaskReminderPo> getPoClass() {
		return BpmTaskReminderPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderPo> getQueryDao() {
		return bpmTaskReminderQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses the definition-side cache name, like the auto-start, form rights, guide and
		// signature repositories.
		return "ibps.bpm.def";
	}

	/**
	 * Source of task assignments for findUserSetByTask.
	 */
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	/**
	 * Execution repository, used only to read node records in getRelStartTime.
	 */
	private BpmExecRepository bpmExecRepository;
	/**
	 * Source of the supervise records that getInternal attaches.
	 */
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;

	@Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmTaskSuperviseRepository(BpmTaskSuperviseRepository bpmTaskSuperviseRepository) {
		this.bpmTaskSuperviseRepository = bpmTaskSuperviseRepository;
	}

	@Override
	public void getInternal(BpmTaskReminderPo p) {
		// The base load runs first so that p is filled in before its id is used below.
		super.getInternal(p);
		// A null or empty record is left as it is, with no supervise lookup.
		if (BeanUtils.isNotEmpty(p)) {
			// 催办对应的督办
			List<BpmTaskSupervisePo> supervises = bpmTaskSuperviseRepository.findByReminderId(p.getId());
			if (BeanUtils.isNotEmpty(supervises)) {
				// Only the first supervise record is kept. If there are none, the supervise field
				// is left untouched.
				p.setSupervise(supervises.get(0));
			}
		}
	}

	@Override
	public List<BpmTaskReminderPo> findByDefId(String defId) {
		return findByKey("findByDefId", "findIdsByDefId", b().a("procDefId", defId).p());
	}

	@Override
	public List<BpmTaskReminderPo> findByDefIdAndNodeId(String defId, String nodeId) {
		// The definition id is passed as procDefId, alongside nodeId.
		return findByKey("findByDefIdAndNodeId", "findIdsByDefIdAndNodeId", b().a("procDefId", defId).a("nodeId", nodeId).p());
	}

	/**
	 * 任务的执行人：用户直接取，组织/岗位等转成其下的用户
	 */
	@Override
	public Set<String> findUserSetByTask(BpmTaskPo task) {
		// The insertion-ordered set removes duplicates. For example, user U assigned directly and
		// again through a group that contains U appears once, at its first position.
		Set<String> userIds = new LinkedHashSet<String>();
		// A null task throws here, before any query runs. A task with no assignments gives an
		// empty set.
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(task.getId());
		if (BeanUtils.isEmpty(assigns)) {
			return userIds;
		}
		for (BpmTaskAssignPo assign : assigns) {
			// Assignments with a blank executor are skipped.
			if (StringUtil.isBlank(assign.getExecutor())) {
				continue;
			}
			if (PartyUtil.PARTY_USER.equals(assign.getType())) {
				userIds.add(assign.getExecutor());
			} else {
				// Any type other than a user is expanded into user ids by PartyUtil, using the
				// assignment's type and executor id.
				userIds.addAll(PartyUtil.findUserIdsByParty(assign.getType(), assign.getExecutor()));
			}
		}
		return userIds;
	}

	/**
	 * 相对节点事件的时间：create 取节点执行记录的开始时间，complete 取结束时间
	 */
	@Override
	public Date getRelStartTime(String procInstId, String relNodeId, String relNodeEvent) {
		// Reads every record of the related node in the instance, with null passed as the status.
		// No records gives null.
		List<BpmExecPo> execs = bpmExecRepository.findByInstNodeStatus(procInstId, relNodeId, null);
		if (BeanUtils.isEmpty(execs)) {
			return null;
		}
		Date result = null;
		// Any event other than complete, ignoring case, uses the start time and falls back to the
		// create time when the start time is missing.
		boolean complete = "complete".equalsIgnoreCase(relNodeEvent);
		for (BpmExecPo exec : execs) {
			Date d = complete ? exec.getEndTime() : (exec.getStartTime() != null ? exec.getStartTime() : exec.getCreateTime());
			// Keeps the latest time across all records, so a node that ran more than once counts
			// from its most recent run. For example, starts at 09:00 and 14:00 give 14:00. Records
			// with no time are ignored, and if none has one the result is null.
			if (d != null && (result == null || d.after(result))) {
				result = d;
			}
		}
		return result;
	}
}

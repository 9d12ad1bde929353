/*
 * Maintains the to-do rows of running tasks. Besides the inherited persistence, it offers bulk
 * writes that set instance status, task status or lock flags, or delete rows, for all rows of a
 * task, an instance or an executor; each write hands the DAO a statement key and named values. The
 * engine-instance variant first resolves the stored instance through BpmInstRepository.
 */
package com.lc.ibps.bpmn.domain;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskListDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskListQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;

/**
 * BpmTaskList 领域对象
 */
@Service
public class BpmTaskList extends AbstractDomain<String, BpmTaskListPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskListDao bpmTaskListDao;
	private BpmTaskListQueryDao bpmTaskListQueryDao;

	@Autowired
	public void setBpmTaskListDao(BpmTaskListDao bpmTaskListDao) {
		this.bpmTaskListDao = bpmTaskListDao;
	}

	@Autowired
	public void setBpmTaskListQueryDao(BpmTaskListQueryDao bpmTaskListQueryDao) {
		this.bpmTaskListQueryDao = bpmTaskListQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmTaskListPo> getPoClass() {
		return BpmTaskListPo.class;
	}

	@Override
	protected IDao<String, BpmTaskListPo> getInternalDao() {
		return bpmTaskListDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskListPo> getInternalQueryDao() {
		return bpmTaskListQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as BpmTaskPendding, so both domains use one region for running data.
		return "ibps.bpm.running";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		// Writes through this domain are not update-logged.
		return false;
	}

	private BpmInstRepository bpmInstRepository;

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	/**
	 * 更新实例下所有待办的实例状态
	 */
	public void updateInstStatus(String instId, String instStatus) {
		// Touches every to-do row of the instance in one statement; instId is the stored instance
		// id, not the engine's.
		bpmTaskListDao.updateByKey("updateInstStatus", b().a("instId", instId).a("instStatus", instStatus).p());
	}

	/**
	 * 根据引擎实例ID更新待办的实例状态
	 */
	public void updateTaskDataOfInstStatusByBpmInstId(String bpmnInstId, String instStatus) {
		// Translates the engine instance id into the stored instance; when none matches, nothing
		// is updated and no error is raised. Example: engine id E1 whose stored instance has id R7
		// updates rows with instId R7.
		BpmInstPo inst = bpmInstRepository.getByInstId(bpmnInstId);
		if (BeanUtils.isEmpty(inst)) {
			return;
		}
		updateInstStatus(inst.getId(), instStatus);
	}

	public void updateTaskStatus(String taskId, String taskStatus) {
		bpmTaskListDao.updateByKey("updateTaskStatus", b().a("taskId", taskId).a("taskStatus", taskStatus).p());
	}

	public void updateTasksStatus(List<String> taskIds, String taskStatus) {
		// A null or empty id list returns early, so the statement never runs without ids.
		if (BeanUtils.isEmpty(taskIds)) {
			return;
		}
		bpmTaskListDao.updateByKey("updateTasksStatus", b().a("taskIds", taskIds).a("taskStatus", taskStatus).p());
	}

	/**
	 * 锁定/解锁指定执行人的待办
	 */
	public void updateTaskLocked(String taskId, String assigner, String locked) {
		// Only that assigner's row changes; the NoAssigner variant below changes every row of the
		// task.
		bpmTaskListDao.updateByKey("updateTaskLocked", b().a("taskId", taskId).a("assigner", assigner).a("locked", locked).p());
	}

	/**
	 * 锁定/解锁任务的全部待办
	 */
	public void updateTaskLockedNoAssigner(String taskId, String locked) {
		bpmTaskListDao.updateByKey("updateTaskLockedNoAssigner", b().a("taskId", taskId).a("locked", locked).p());
	}

	public void deleteByTaskId(String taskId) {
		bpmTaskListDao.deleteByKey("deleteByTaskId", b().a("taskId", taskId).p());
	}

	/**
	 * 删除任务中其他执行人的待办（当前用户已办理）
	 */
	public void deleteByTaskIdAndNotUserId(String taskId, String userId) {
		// The user id travels under the assigner key, the same key the lock statements use for the
		// executor.
		bpmTaskListDao.deleteByKey("deleteByTaskIdAndNotUserId", b().a("taskId", taskId).a("assigner", userId).p());
	}
}

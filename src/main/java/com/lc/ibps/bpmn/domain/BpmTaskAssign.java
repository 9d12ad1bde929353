/*
 * Stores who may work on a running task: candidate rows come from resolved identities and assign
 * rows come from explicit user ids. Each new row is first checked against stored rows with the
 * same task, executor and type, and only unmatched ones are inserted together through the
 * inherited createBatch. Newly assigned users are also passed to the action service. The remaining
 * methods delete rows by task, by instance list or by a list of tasks through the write DAO.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务指派 业务实现类
 * </pre>
 */
@Service
public class BpmTaskAssign extends AbstractDomain<String, BpmTaskAssignPo> {
	private static final long serialVersionUID = 3062084675443792101L;

	private BpmTaskAssignDao bpmTaskAssignDao;

	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;

	private BpmTaskAssignRepository bpmTaskAssignRepository;

	private BpmTaskRepository bpmTaskRepository;
	
	private BpmActionService bpmActionService;

    @Autowired
    public void setBpmTaskAssignDao(BpmTaskAssignDao bpmTaskAssignDao) {
		this.bpmTaskAssignDao = bpmTaskAssignDao;
	}
    
    @Autowired
    public void setBpmTaskAssignQueryDao(BpmTaskAssignQueryDao bpmTaskAssignQueryDao) {
        this.bpmTaskAssignQueryDao = bpmTaskAssignQueryDao;
    }

	@Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}

	/**
	 * Injected lazily; only the taskId overload of addCandidate reads tasks through it.
	 */
	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService) {
		this.bpmActionService = bpmActionService;
	}

	@Override
    protected void init() {

    }

    @Override
    public Class<BpmTaskAssignPo> getPoClass() {
        return BpmTaskAssignPo.class;
    }

    @Override
	protected IDao<String, BpmTaskAssignPo> getInternalDao() {
		return bpmTaskAssignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getInternalQueryDao() {
		return bpmTaskAssignQueryDao;
	}

	/**
	 * Same cache name as BpmTaskChange, so assignment and change records share one running-task
	 * cache.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 添加候选人：已存在相同任务、执行人和类型的记录则跳过。
	 */
	public void addCandidate(IBpmTask task, List<BpmIdentity> list) {
		// An empty task or identity list makes the call a no-op, so callers need not check either.
		if (BeanUtils.isEmpty(task) || BeanUtils.isEmpty(list)) {
			return;
		}
		String taskId = task.getId();
		String instId = task.getProcInstId();
		String type = null;
		BpmTaskAssignPo po = null;
		List<BpmTaskAssignPo> creates = new ArrayList<BpmTaskAssignPo>();
		for (BpmIdentity identity : list) {
			// For a "party" identity the stored type is its group type; for example an identity of
			// type party with group type org is stored with type org, and any other identity keeps
			// its own type.
			if ("party".equals(identity.getType())) {
				type = identity.getGroupType();
			} else {
				type = identity.getType();
			}
			// Duplicates are detected against stored rows only, so a row already saved for this
			// task, executor and type is skipped rather than inserted again.
			po = bpmTaskAssignRepository.getByTaskExeType(taskId, identity.getId(), type);
			if (BeanUtils.isNotEmpty(po)) {
				continue;
			}

			BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
			taskAssign.setTaskId(taskId);
			taskAssign.setProcInstId(instId);
			taskAssign.setType(type);
			taskAssign.setExecutor(identity.getId());
			taskAssign.setAssignType(BpmTaskAssignPo.ASSIGN_TYPE_NORMAL);
			creates.add(taskAssign);
		}
		if (BeanUtils.isNotEmpty(creates)) {
			// All new rows go in one batch insert after the loop; when every identity already
			// exists, nothing is written.
			createBatch(creates);
		}
	}


	/**
	 * 添加指派人：为尚未指派的用户创建指派记录，并同步任务数据。
	 */
	public void addAssign(IBpmTask task, String[] userIds) {
		if (BeanUtils.isEmpty(task) || BeanUtils.isEmpty(userIds)) {
			return;
		}
		String taskId = task.getId();
		String instId = task.getProcInstId();
		// The type is fixed, so the duplicate check only matches existing employee rows for each
		// user.
		String type = "employee";
		BpmTaskAssignPo po = null;
		List<String> assignerIds = new ArrayList<>();
		List<BpmTaskAssignPo> creates = new ArrayList<BpmTaskAssignPo>();
		for (String userId : userIds) {
			po = bpmTaskAssignRepository.getByTaskExeType(taskId, userId, type);
			if (BeanUtils.isNotEmpty(po)) {
				continue;
			}
			assignerIds.add(userId);
			BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
			taskAssign.setTaskId(taskId);
			taskAssign.setProcInstId(instId);
			taskAssign.setType(type);
			taskAssign.setExecutor(userId);
			taskAssign.setAssignType(BpmTaskAssignPo.ASSIGN_TYPE_ASSIGN);
			creates.add(taskAssign);
		}
		// The action service gets only the users that received a new row, and it is called before
		// those rows are inserted.
		if(BeanUtils.isNotEmpty(assignerIds)) {
			bpmActionService.assigneeTaskData(taskId, assignerIds);
		}
		if (BeanUtils.isNotEmpty(creates)) {
			createBatch(creates);
		}
	}

    /**
     * 根据任务Id删除关联指派数据。
     *
     * @param taskId 任务Id
     */
    public void delByTask(String taskId) {
        bpmTaskAssignDao.delByTask(taskId);
    }

    /**
     * 根据实例Id删除关联指派数据。
     *
     * @param instList 实例Id列表
     */
    public void delByInst(List<String> instList) {
        bpmTaskAssignDao.delByInst(instList);
    }
 	
 	/**
 	 * Resolves the task by id and then follows the same duplicate-skipping path as the task
 	 * overload.
 	 */
 	public void addCandidate(String taskId,List<BpmIdentity> list) {
		IBpmTask bpmTask = bpmTaskRepository.get(taskId);
		this.addCandidate(bpmTask, list);
	}

	/**
	 *
	 * 根据 任务ID 批量删除记录。
	 *
	 */
	public void removeByTasks(List<String> taskIds) {
		// Deletes through the named statement removeByTasks, passing the id list under the key
		// taskIds.
		this.bpmTaskAssignDao.deleteByKey("removeByTasks", b().a("taskIds", taskIds).p());
	}
}

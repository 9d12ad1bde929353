/*
 * Manages task change records (shift and delegation) and their per-executor assign rows, whose
 * statuses move between running, finish and cancel. shift checks rights, finishes the caller's own
 * running assign row and links the new change to that row's change as parent, then saves the
 * change with its rows, logs the action, publishes a pending-removal event and informs the action
 * service. unshift walks down the chain of re-shifted changes and cancels them, then sets the
 * caller's row in the parent change back to running. assign creates one delegation change per
 * owner, completeChange finishes running changes, and cancelChanges cancels them.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmChangeUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务转办委托表 业务实现类
 * </pre>
 */
@Service
public class BpmTaskChange extends AbstractDomain<String, BpmTaskChangePo> {
	private static final long serialVersionUID = -1001087364797764974L;

	private BpmTaskChangeDao bpmTaskChangeDao;
	
	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;

	private BpmTaskChangeRepository bpmTaskChangeRepository;
	
	private BpmTaskRepository bpmTaskRepository;

	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;
	
	private BpmTaskChangeAssign bpmTaskChangeAssign;

	private BpmActionService bpmActionService;

    @Autowired
    public void setBpmTaskChangeDao(BpmTaskChangeDao bpmTaskChangeDao) {
		this.bpmTaskChangeDao = bpmTaskChangeDao;
	}
    
    @Autowired
    public void setBpmTaskChangeQueryDao(BpmTaskChangeQueryDao bpmTaskChangeQueryDao) {
        this.bpmTaskChangeQueryDao = bpmTaskChangeQueryDao;
    }

	@Autowired
	public void setBpmTaskChangeRepository(BpmTaskChangeRepository bpmTaskChangeRepository) {
		this.bpmTaskChangeRepository = bpmTaskChangeRepository;
	}

	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmTaskChangeAssignRepository(BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository){
		this.bpmTaskChangeAssignRepository = bpmTaskChangeAssignRepository;
	}

	@Autowired
	public void setBpmTaskChangeAssign(BpmTaskChangeAssign bpmTaskChangeAssign) {
		this.bpmTaskChangeAssign = bpmTaskChangeAssign;
	}

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService){
		this.bpmActionService = bpmActionService;
	}

	@Override
    protected void init() {

    }

    @Override
    public Class<BpmTaskChangePo> getPoClass() {
        return BpmTaskChangePo.class;
    }
    
	@Override
	protected IQueryDao<String, BpmTaskChangePo> getInternalQueryDao() {
		return bpmTaskChangeQueryDao;
	}
    
	@Override
	protected IDao<String, BpmTaskChangePo> getInternalDao() {
		return bpmTaskChangeDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	/**
	 * Registers functionGet with the base class so that gets by id load the change together with
	 * its assign rows.
	 */
	@Override
	protected Function<String, BpmTaskChangePo> getInternalFunctionGet() {
		setFunctionGet(functionGet);
		return functionGet;
	}
	
	private transient Function<String, BpmTaskChangePo> functionGet = new Function<String, BpmTaskChangePo>() {
		@Override
		public BpmTaskChangePo apply(String t) {
			return bpmTaskChangeRepository.loadCascade(t);
		}
	};

	/**
	 * The rights check runs before any write. completeChangeAssignByExecutorId must run before
	 * saveCascade, because it sets the parent id that saveCascade then stores.
	 */
	public void shift(BpmTaskChangePo data,String userId){
		// 校验转办权限
		BpmChangeUtil.isHaveShiftRights(data, userId);
		//如有原任务，记录原任务到转办信息
	    this.completeChangeAssignByExecutorId(data, userId);

	    this.saveCascade(data);
		this.saveLog(data, BpmOperTypeEnum.SHFIT, userId);
		// The event is published only after the change and its rows are saved and logged.
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(data.getTaskId());
		// The action service receives the owner and every executor listed on the new change.
		if (BeanUtils.isNotEmpty(data.getBpmTaskChangeAssignPoList())) {
			List<String> assigners = new ArrayList<>();
			for (BpmTaskChangeAssignPo po : data.getBpmTaskChangeAssignPoList()) {
				assigners.add(po.getExecutor());
			}
			bpmActionService.shiftTaskDatas(data.getTaskId(), data.getOwnerId(), assigners);
		}
	}

	/**
	 * Cancels the change chain first and logs the revoke after that, so the log is written only
	 * once the cancellation path has run.
	 */
	public void unshift(BpmTaskChangePo data,String userId){
		// 将转办分配数据和转办数据置为取消
		this.revokeTaskChange(data,userId);
		this.saveLog(data, BpmOperTypeEnum.REVOKE, userId);
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(data.getTaskId());
	}

	/**
	 * 撤销转办：将本条转办及其下级转办的转办数据和分配数据置为取消，
	 * 并恢复上一级转办中当前用户的分配数据。
	 */
	private void revokeTaskChange(BpmTaskChangePo data,String userId){
		// Starts from the assign rows of this change; a row in finish status means its executor
		// shifted the task on, so that child change is cancelled as well. Example: A shifts to B
		// (change C1), and B shifts to C (change C2, parent C1, so B's row in C1 is finish).
		// Revoking C1 reaches C2 through B's row and cancels C1, C2 and both sets of rows.
		List<BpmTaskChangeAssignPo> assigns = bpmTaskChangeAssignRepository.findByMainId(data.getId());
		List<BpmTaskChangeAssignPo> updateAssignPos = new ArrayList<>();
		List<BpmTaskChangePo> updatePos = new ArrayList<>();
		for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : assigns) {
			if(bpmTaskChangeAssignPo.getAssignStatus().equals("finish")){
				this.revokeTaskChangeAssign(bpmTaskChangeAssignPo,updatePos,updateAssignPos,bpmTaskChangeAssignPo.getTaskChangeId());
			}
		}
		// Descendant rows collected by the recursion sit ahead of this change's own rows; order
		// does not matter because all of them are set to cancel.
		updateAssignPos.addAll(assigns);
		updatePos.add(data);
		// The cancel status is set before restored rows are added below, so restored rows keep
		// running.
		for (BpmTaskChangeAssignPo assignPo : updateAssignPos) {
			assignPo.setAssignStatus("cancel");
		}
		Date date = new Date();
		// Each cancelled change gets the same timestamp as both cancel time and complete time.
		for (BpmTaskChangePo changePo : updatePos) {
			changePo.setStatus("cancel");
			changePo.setCancelTime(date);
			changePo.setCompleteTime(date);
		}
		String parentId = data.getParentId();
		// With a parent, the caller's row in the parent change goes back to running. For example,
		// when B revokes C2, B's row in C1 becomes running again.
		if(StringUtil.isNotBlank(parentId)){ // 恢复上一条取消的分配数据
			DefaultQueryFilter queryFilter = new DefaultQueryFilter();
			queryFilter.addFilterWithRealValue("TASK_CHANGE_ID_", parentId,parentId, QueryOP.EQUAL);queryFilter.addFilterWithRealValue("EXECUTOR_", userId,userId, QueryOP.EQUAL);
			List<BpmTaskChangeAssignPo> restoredRecords = bpmTaskChangeAssignRepository.query(queryFilter);
			if(BeanUtils.isNotEmpty(restoredRecords)){
				for (BpmTaskChangeAssignPo restoredRecord : restoredRecords) {
					restoredRecord.setAssignStatus("running");
				}
				updateAssignPos.addAll(restoredRecords);
			}

		}
		this.updateBatch(updatePos);
		this.bpmTaskChangeAssign.updateBatch(updateAssignPos);
		// The executors sent to the action service include both the cancelled rows and any
		// restored parent row.
		if(BeanUtils.isNotEmpty(updateAssignPos)){
			List<String> assigners = new ArrayList<>();
			for (BpmTaskChangeAssignPo po : updateAssignPos) {
				assigners.add(po.getExecutor());
			}
			bpmActionService.unshiftTaskDatas(data.getTaskId(), data.getOwnerId(), assigners);
		}
	}

	/**
	 * Looks for a running change that the given executor made from change id; only the first match
	 * is followed, and its finished rows are followed recursively before the change and all of its
	 * rows are collected.
	 */
	private void revokeTaskChangeAssign(BpmTaskChangeAssignPo assign,List<BpmTaskChangePo> updatePos,List<BpmTaskChangeAssignPo> updateAssignPos,String id){
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("OWNER_ID_", assign.getExecutor(),assign.getExecutor(), QueryOP.EQUAL);queryFilter.addFilterWithRealValue("STATUS_", "running","running", QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("PARENT_ID_", id,id, QueryOP.EQUAL);

		List<BpmTaskChangePo> bpmTaskChangePos = this.bpmTaskChangeRepository.query(queryFilter);
		if(BeanUtils.isNotEmpty(bpmTaskChangePos)){
			BpmTaskChangePo bpmTaskChangePo = bpmTaskChangePos.get(0);
			List<BpmTaskChangeAssignPo> assigns = bpmTaskChangeAssignRepository.findByMainId(bpmTaskChangePo.getId());
			for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : assigns) {
				if(bpmTaskChangeAssignPo.getAssignStatus().equals("finish")){
					this.revokeTaskChangeAssign(bpmTaskChangeAssignPo,updatePos,updateAssignPos, bpmTaskChangeAssignPo.getTaskChangeId());
				}
			}
			updatePos.add(bpmTaskChangePo);
			updateAssignPos.addAll(assigns);
		}
	}

	/**
	 * Loads the task by id to build the operation log entry, so the task must still exist.
	 */
	private void saveLog(BpmTaskChangePo data,BpmOperTypeEnum operType,String curUser){
		IBpmTask bpmTask = bpmTaskRepository.get(data.getTaskId());
		BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, operType, curUser);
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * The main record is saved first, and its id is then copied onto every assign row. When
	 * delBeforeSave is set and the id is not blank, old rows are removed first so the list
	 * replaces them.
	 */
	public void saveCascade(BpmTaskChangePo data) {
		this.save(data);
		//转办分配表处理
		if(data.isDelBeforeSave() && StringUtil.isNotBlank(data.getId())){
			this.bpmTaskChangeAssign.deleteByMainId(data.getId());
		}
		if(BeanUtils.isNotEmpty(data.getBpmTaskChangeAssignPoList())){
			for(BpmTaskChangeAssignPo bpmTaskChangeAssignPo :data.getBpmTaskChangeAssignPoList()){
				bpmTaskChangeAssignPo.setTaskChangeId(data.getId());
				// Every row is stored as running, whatever status it had before.
				bpmTaskChangeAssignPo.setAssignStatus("running");
				this.bpmTaskChangeAssign.create(bpmTaskChangeAssignPo);
			}
		}		
	}

	/**
	 * Assign rows of each id are removed before the main records.
	 */
	public void deleteByIdsCascade(String[] ids) {
		for(String id:ids){
			this.bpmTaskChangeAssign.deleteByMainId(id);
		}
		this.deleteByIds(ids);
	}

	//多个人同时代理时调用
    public void assign(BpmDelegateTask delegateTask,Map<String,List<BpmIdentity>> agentIdentityMap) {
	    if(BeanUtils.isEmpty(agentIdentityMap)){
	        return;
        }
	    BpmTaskPo bpmTask = bpmTaskRepository.getByRelateTask(delegateTask.getId());
        this.assign(bpmTask,agentIdentityMap);
    }
    
    /**
     * Creates one change of type assignee per owner key with a non-empty agent list; owners with
     * empty lists are skipped. Each agent becomes a running row, and the action service is told
     * about that owner's agents after the save.
     */
    public void assign(BpmTaskPo bpmTask,Map<String,List<BpmIdentity>> agentIdentityMap) {
    	if(BeanUtils.isEmpty(agentIdentityMap)){
	        return;
        }
        Set<Map.Entry<String, List<BpmIdentity>>> entrySet = agentIdentityMap.entrySet();
        for (Map.Entry<String, List<BpmIdentity>> entry : entrySet) {
            List<BpmIdentity> agentIdentityList = entry.getValue();
            if(BeanUtils.isEmpty(agentIdentityList)){
                continue;
            }
            BpmTaskChangePo bpmTaskChangePo = new BpmTaskChangePo();
            bpmTaskChangePo.setOwnerId(entry.getKey());
            bpmTaskChangePo.setChangeType("assignee");
            bpmTaskChangePo.setStatus("running");
            bpmTaskChangePo.setTaskId(bpmTask.getId());
            bpmTaskChangePo.setTaskName(bpmTask.getName());
            bpmTaskChangePo.setTaskSubject(bpmTask.getSubject());
            bpmTaskChangePo.setNodeId(bpmTask.getNodeId());
            bpmTaskChangePo.setProcInstId(bpmTask.getProcInstId());
            bpmTaskChangePo.setCreateTime(new Date());
            bpmTaskChangePo.setComment("默认代理描述");
            List<BpmTaskChangeAssignPo> agentAssignList = new ArrayList<>();
            for (BpmIdentity identity : agentIdentityList) {
                BpmTaskChangeAssignPo bpmTaskChangeAssignPo = new BpmTaskChangeAssignPo();
                bpmTaskChangeAssignPo.setType(identity.getType());
                bpmTaskChangeAssignPo.setExecutor(identity.getId());
                agentAssignList.add(bpmTaskChangeAssignPo);
            }
            bpmTaskChangePo.setBpmTaskChangeAssignPoList(agentAssignList);
			this.saveCascade(bpmTaskChangePo);
			if (BeanUtils.isNotEmpty(bpmTaskChangePo.getBpmTaskChangeAssignPoList())) {
				List<String> assigners = new ArrayList<>();
				for (BpmTaskChangeAssignPo po : bpmTaskChangePo.getBpmTaskChangeAssignPoList()) {
					assigners.add(po.getExecutor());
				}
				bpmActionService.delegateTaskDatas(bpmTaskChangePo.getTaskId(), entry.getKey(), assigners);
			}
        }
    }
    
    /**
     * A null or empty delegate task is ignored; otherwise the change records of its id are
     * finished.
     */
    public void complete(BpmDelegateTask delegateTask,String uid) {
    	if(BeanUtils.isEmpty(delegateTask)){
    		return;
    	}
    	this.completeChange(delegateTask.getId(),uid);
	}

    /**
     * The repository's for-update mode covers only the lookup of running changes. Each change is
     * finished with uid, and then every assign row under those changes, whatever its status, is
     * set to finish in one batch.
     */
    public void completeChange(String taskId,String uid) {
		bpmTaskChangeRepository.setForUpdate();
    	List<BpmTaskChangePo> list = bpmTaskChangeRepository.findByTask(taskId,"running");
    	bpmTaskChangeRepository.removeForUpdate();
    	List<String> taskChangeIds = new ArrayList<>();
    	for (BpmTaskChangePo po : list) {
			this.completeChangePo(po, uid);
			taskChangeIds.add(po.getId());
		}
		// With no running change the assign rows are not queried.
		if(BeanUtils.isEmpty(taskChangeIds)){
			return;
		}
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("TASK_CHANGE_ID_", taskChangeIds,taskChangeIds, QueryOP.IN);
		List<BpmTaskChangeAssignPo> assigns = this.bpmTaskChangeAssignRepository.query(queryFilter);
		if(BeanUtils.isNotEmpty(assigns)){
			for (BpmTaskChangeAssignPo assignPo : assigns) {
				assignPo.setAssignStatus("finish");
			}
			this.bpmTaskChangeAssign.updateBatch(assigns);
		}
	}

	/**
	 * Finds the caller's running row on this task. If one exists, it becomes the parent link of
	 * the new change and is finished; if none exists, the parent id on data is left unchanged.
	 */
	public void completeChangeAssignByExecutorId(BpmTaskChangePo data,String userId){
		bpmTaskChangeAssignRepository.setForUpdate();
		BpmTaskChangeAssignPo assign = bpmTaskChangeAssignRepository.getTaskChangeAssignByTaskIdExecutorStatus(data.getTaskId(),userId,"running");
		bpmTaskChangeAssignRepository.removeForUpdate();
		if(BeanUtils.isNotEmpty(assign)){
			data.setParentId(assign.getTaskChangeId());
			assign.setAssignStatus("finish");
			this.bpmTaskChangeAssign.update(assign);
		}
	}

	public void completeChangePo(BpmTaskChangePo po,String userId){
		po.setExecutorId(userId);
		// An existing complete time is kept, and only a missing one is filled in.
		if(BeanUtils.isEmpty(po.getCompleteTime())) po.setCompleteTime(new Date());
		po.setStatus("finish");
		this.update(po);
	}
	
	/**
	 * For each change of the given instances, the assign rows are deleted first and then the
	 * change itself.
	 */
	public void delByInst(List<String> instList) {
		if (BeanUtils.isEmpty(instList)) {
			return;
		}
		List<BpmTaskChangePo> rs = bpmTaskChangeRepository.findByInst(instList);
		if (BeanUtils.isEmpty(rs)) {
			return;
		}

		for (BpmTaskChangePo bpmTaskChangePo : rs) {
			this.bpmTaskChangeAssign.deleteByMainId(bpmTaskChangePo.getId());
			this.delete(bpmTaskChangePo.getId());
		}
	}

	/**
	 * Only changes whose status equals running, ignoring case, are cancelled; their complete time
	 * is overwritten with now and uid becomes the executor.
	 */
	public void cancelChanges(List<BpmTaskChangePo> list, String uid) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		List<BpmTaskChangePo> taskChanges = new ArrayList<>();
		List<String> taskChangeIds = new ArrayList<>();
		for (BpmTaskChangePo po : list) {
			if ("running".equalsIgnoreCase(po.getStatus())) {
				po.setExecutorId(uid);
				po.setCompleteTime(new Date());
				po.setStatus("cancel");
				taskChanges.add(po);
				taskChangeIds.add(po.getId());
			}
		}
		if(BeanUtils.isEmpty(taskChanges)){
			return;
		}
		this.updateBatch(taskChanges);
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("TASK_CHANGE_ID_", taskChangeIds,taskChangeIds, QueryOP.IN);
		queryFilter.addFilterWithRealValue("ASSIGN_STATUS_", "running","running", QueryOP.EQUAL);
		// Paging is cleared so that every running assign row of these changes is returned and set
		// to cancel.
		queryFilter.setPage(null);
		List<BpmTaskChangeAssignPo> assigns = this.bpmTaskChangeAssignRepository.query(queryFilter);
		if(BeanUtils.isNotEmpty(assigns)){
			for (BpmTaskChangeAssignPo assignPo : assigns) {
				assignPo.setAssignStatus("cancel");
			}
			this.bpmTaskChangeAssign.updateBatch(assigns);
		}
	}
}

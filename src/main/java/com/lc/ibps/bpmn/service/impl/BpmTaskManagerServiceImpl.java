/*
 * Ends process instances through their tasks, one task at a time or as a comma-separated batch,
 * and also locks, unlocks, suspends and recovers work by task id. A batch first maps each task id
 * to its instance id with getTaskInstMap and creates a concurrent instIdMap that every call in the
 * batch shares, so several tasks of one instance end that instance only once. The batch then
 * either loops over endProcessByTaskId or wraps each call in a runner on a MultiTaskExecutor.
 * endProcessByTaskId checks permission and suspension, resolves the top instance, closes it and
 * its child instances, deletes runtime rows, archives history, evicts the cache and writes an
 * operation log. Collaborators arrive through the @Autowired setters at the end.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.runner.ProccessEndRunner;
import com.lc.ibps.bpmn.service.runner.ProccessEndsRunner;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 审批任务管理对象接口默认实现
 *
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmTaskManagerServiceImpl implements BpmTaskManagerService{
	private static final Logger logger = LoggerFactory.getLogger(BpmTaskManagerServiceImpl.class);
	private BpmInstRepository bpmInstRepository;
	private BpmTaskRepository bpmTaskRepository;
	private BpmProcInstService bpmInstService;
	private IPartyUserService partyUserService;
    /**
     * These domain objects perform the writes that ending a process needs (update, delete,
     * archive, status changes), while the repositories above serve reads, lock lookups and cache
     * eviction.
     */
    private ActExecution actExecutionDomain;
    private BpmTaskAssign bpmTaskAssignDomain;
	private BpmApprove bpmApproveDomain;
    private BpmInst bpmInstDomain;
    private BpmTask bpmTaskDomain;
    private BpmTaskChange bpmTaskChangeDomain;
    private BpmActionService bpmActionService;

    /**
     * Always processes the ids sequentially on the caller's thread; messageType is not used. An
     * exception from one task stops the loop, so later ids in the string are not processed.
     */
    public void endProcessForeachByTaskIds(String taskIds,String messageType, String cause,String curUser,Boolean ignorePermission) throws Exception{
		String[] ids = StringUtil.split(taskIds, ",");

		Map<String,String> taskIdInstIdMap=getTaskInstMap(ids);
		// A concurrent map because in executor mode several pool threads insert into it at the
		// same time; it is sized to the number of ids.
		Map<String,Integer> instIdMap= new ConcurrentHashMap<>(ids.length);

		// 单个任务遍历实现批量结束。
		for(String taskId:ids){
			endProcessByTaskId(taskId,cause,curUser,taskIdInstIdMap,instIdMap,ignorePermission);
		}

	}
	@Override
    public void endProcessByTaskIds(String taskIds,String messageType, String cause,String curUser,Boolean ignorePermission) throws Exception{
		String[] ids = StringUtil.split(taskIds, ",");

		Map<String,String> taskIdInstIdMap=getTaskInstMap(ids);
		Map<String,Integer> instIdMap= new ConcurrentHashMap<>(ids.length);

		// The property picks the batch strategy, compared case-insensitively, and defaults to
		// "executor"; "foreach" behaves like endProcessForeachByTaskIds.
		String batchType=AppUtil.getProperty("bpm.task.batch.type","executor");

		if ("foreach".equalsIgnoreCase(batchType)){
			for(String taskId:ids){
				endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission);
			}
		}else if ("executor".equalsIgnoreCase(batchType)){
			endProcessByTaskIdExecutor(ids, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission);
		}
	}

	private void endProcessByTaskIdExecutor(String[] ids, String cause, String curUser, Map<String,String> taskIdInstIdMap,Map<String,Integer> instIdMap,Boolean ignorePermission) {

		// An empty id array ends nothing and throws nothing.
		if (BeanUtils.isEmpty(ids)) {
			return;
		}

		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		//异常信息接收对象
		StringJoiner errorJoiner= new StringJoiner(",");
		try {
			String name = "endProcessByTaskId";
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name, executorService);
			//ThreadLocal 上下文信息
			ContextModelVo contextVo = ContextUtil.getContextVo();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			//log4j Mapped Diagnostic Contexts
			Map<String, String> mdcMap = LogUtil.getMDC();
			boolean hasTask=false;

			//前置错误 不中断处理流程
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();

			// The validation step fills signTaskSet with grouped task ids and also receives
			// errorJoiner. Ids that isBatchSign reports as grouped are skipped in the loop below,
			// so they are not queued singly.
			BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);

			//加入任务到执行容器
			for (String taskId : ids) {
				if (BpmUtil.isBatchSign(signTaskSet, taskId)) {
					continue;
				}
				hasTask=true;
				executor.addTask(taskId, new ProccessEndRunner(this, contextVo, requestAttributes, mdcMap, taskId, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission));
			}


			// The mode defaults to "tip". Only "merge" queues each grouped list as one
			// ProccessEndsRunner, keyed by the list's toString, e.g. "[t1, t2]". In any other mode
			// the grouped ids are not ended here.
			String batchSign=AppUtil.getProperty("bpm.task.batch.sign","tip");

			if("merge".equals(batchSign)){
				//增加 hash的 相同的任务为一组。
				Set<Map.Entry<String,List<String>>> entryEntries=signTaskSet.entrySet();
				Iterator<Map.Entry<String,List<String>>> it=entryEntries.iterator();
				while (it.hasNext()){
					hasTask=true;
					List<String> values=it.next().getValue();

					executor.addTask(values.toString(), new ProccessEndsRunner(this, contextVo, requestAttributes, mdcMap, values, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission));

				}
			}
			// hasTask stays false when every id was grouped and merge is off; the executor is then
			// never started.
			if(hasTask){
				executor.start();
				// 等待执行完成
				executor.waitForTasks();
				// 获取执行结果
				Map<String, Exception> results = executor.getResults();

				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}

				// A null value marks a task that finished normally. Each non-null exception is
				// logged and its analysed cause is added to the joined message.
				results.forEach((k, v) -> {
					if (null != v) {
						logger.error("{}", v.getMessage(), v);
						errorJoiner.add(ExceptionUtil.analysisCause(v));
					}
				});
			}

			// For example, two failing tasks produce one NotRequiredI18nException whose text is
			// "causeA,causeB".
			if (errorJoiner.length() > 0) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR.getCode(),errorJoiner.toString());
			}
		}catch (Exception e){
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	/**
	 * Can run concurrently for several ids of one batch, so it relies on instIdMap to decide which
	 * call performs the end; the permission check runs before anything is read or skipped.
	 */
	@Override
	public void endProcessByTaskId(String taskId, String cause, String curUser, Map<String, String> taskIdInstIdMap, Map<String, Integer> instIdMap, Boolean ignorePermission) throws Exception {
		//判断权限
		BpmPermissionUtil.validatePermission(taskId, ActionType.END_PROCESS.getKey(), curUser, ignorePermission);
		IBpmTask bpmTask=bpmTaskRepository.get(taskId);
		String tmpInstId=taskIdInstIdMap.get(taskId);

		if (logger.isDebugEnabled()) {
			logger.debug("tmpInstId={},taskId={}",tmpInstId,taskId);
		}

		// 需要跳过该实例,已经执行了当前实例并且执行的任务无效
		// 无法根据ID再获取到该任务，则该任务已经结束或终止
		if (StringUtil.isNotBlank(tmpInstId) && instIdMap.containsKey(tmpInstId) && BeanUtils.isEmpty(bpmTask)) {
			return;
		}

		// Returns silently for ids absent from the initial lookup and for tasks deleted since
		// then, for example by an earlier end in a foreach batch.
		if(StringUtil.isBlank(tmpInstId) || BeanUtils.isEmpty(bpmTask)) return;

		String instId=bpmTask.getProcInstId();

		//单个实例只需要执行一次流程结束
		if (instIdMap.putIfAbsent(tmpInstId, 0) != null) {
			return;
		}


		final BpmInstPo inst=bpmInstRepository.get(instId);
		if(BeanUtils.isNotEmpty(inst)){
			if(ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus())){
				throw new BaseException( StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getCode(),String.format(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getText(),inst.getSubject()),inst.getSubject());
			}
		}
		//获取顶级流程实例
		final BpmInstPo topInst=bpmInstRepository.getTopBpmProcInst(instId);
		//获取流程实例实体失败
		if(BeanUtils.isEmpty(topInst)) {
			return;
		}
		//获得顶级流程的ID
		String topInstId=topInst.getId();
		//根据顶级流程获取需要处理的流程包括关联法流程
		List<String> instList= bpmInstRepository.findIdsByParentId(topInstId,true);

		BpmInstPo tmpInst = null;
		//更新流程实例的结束时间
		for(String tmpInstid:instList){
			tmpInst=bpmInstRepository.get(tmpInstid);
			tmpInst.setUpdateBy(curUser);
			tmpInst.setUpdateTime(new Date());
			tmpInst.setEndTime(new Date());
			tmpInst.setDuration(DateUtil.between(tmpInst.getCreateTime(),tmpInst.getEndTime(), DateUnit.SECOND));
			bpmInstDomain.update(tmpInst);
		}

		//删除流程相关的
		//删除流程执行表的记录
		actExecutionDomain.delByInstList(bpmInstRepository.findInstIdsByIds(instList));
		actExecutionDomain.delete(topInst.getBpmnInstId());
		//删除任务分配,任务
		bpmTaskAssignDomain.delByInst(instList);
		bpmTaskDomain.delByInst(instList);
		//修改审批
		bpmApproveDomain.updStatusByWait(instId, null,NodeStatus.MANUAL_END.getKey(),curUser,cause);
		//更新流程实例,和运行时流程的状态为手工结束
		bpmInstDomain.updateStatusByInstanceIds(instList, ProcInstStatus.STATUS_MANUAL_END.getKey(), curUser, cause);
		//更新流程变更为完成
		bpmTaskChangeDomain.completeChange(taskId, curUser);
		//删除历史表的审批记录
		//将运行时流程移动到历史表
		for(String tmpInstid:instList){
			try{
				bpmApproveDomain.archiveHistory(tmpInstid);
			}catch(Exception ex){
				// 归档失败不中断结束流程
			}
			bpmApproveDomain.delByInstId(tmpInstid);
			try{
				bpmInstDomain.createHistory(tmpInstid);
			}catch(Exception ex){
				// 生成历史失败不中断结束流程
			}
			bpmInstDomain.delete(tmpInstid);
		}
		//清除缓存的流程对象
		bpmInstRepository.evict(instId);
		//手动更新任务数据
		bpmActionService.updateTaskDataOfInstStatus(instId, ProcInstStatus.STATUS_MANUAL_END.getKey());
		//移除任务数据
		bpmActionService.removeTaskDatas(taskId);
		// 操作日志
		saveLog(bpmTask, BpmOperTypeEnum.MANUAL_END, curUser, cause);

	}


	/**
	 * 获取任务实例关系
	 * @param ids
	 * @return
	 */
	private Map<String, String> getTaskInstMap(String[] ids){
		// Ids that findByIds does not return get no entry, which makes endProcessByTaskId skip
		// them.
		Map<String, String> taskIdInstIdMap =new HashMap<>();
		List<BpmTaskPo> tasks = bpmTaskRepository.findByIds(Arrays.asList(ids));
		for (BpmTaskPo task:tasks){
			taskIdInstIdMap.put(task.getId(), task.getProcInstId());
		}
		return taskIdInstIdMap;
	}

	/**
	 * 审批操作记录。
	 * @param bpmTask
	 * @param operType
	 * @param curUser
	 * @param cause
	 */
	private void saveLog(IBpmTask bpmTask,BpmOperTypeEnum operType, String curUser, String cause){
		// The cause text becomes the log content.
		BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, operType, curUser);
		po.setContent(cause);
		BpmUtil.createBpmOperLog(po);
	}


	/**
	 * isLock yields the id of the user holding the lock. If it is non-empty the call fails with
	 * that user's full name; otherwise the task is stored with userId as the lock user.
	 */
	public void lock(String userId,String taskId){
		//如果不能获取到用户锁定的情况下抛异常。
		String lockUser=(String)bpmTaskRepository.isLock(taskId);
		if(StringUtil.isNotEmpty(lockUser)){
			String userName=getFullName(lockUser);
			throw new BaseException(StateEnum.ERROR_BPMN_UNLOCK_TASK.getCode(),String.format(StateEnum.ERROR_BPMN_UNLOCK_TASK.getText(), userName),userName);
		}

		BpmTaskPo po=bpmTaskRepository.get(taskId);
		po.setLockUser(userId);
		bpmTaskDomain.lock(po);

	}


	public void unlock(String userId,Boolean isSuper,String taskId){
		// Super users skip the lock-holder check; for the others, a non-empty result from
		// isLockByUserId raises the error with that user's name.
		if(!isSuper){
			String lockUser=(String)bpmTaskRepository.isLockByUserId(taskId,userId);
			if(StringUtil.isNotEmpty(lockUser)){
				String userName=getFullName(lockUser);
				throw new BaseException(StateEnum.ERROR_BPMN_LOCK_TASK.getCode(),String.format(StateEnum.ERROR_BPMN_LOCK_TASK.getText(), userName),userName);
			}
		}

		BpmTaskPo po=bpmTaskRepository.get(taskId);
		po.setLockUser(userId);
		bpmTaskDomain.unlock(po);

	}


	/**
	 * 根据用户ID获取用户fullname
	 * @param lockUser
	 * @return
	 */
	private String getFullName(String lockUser) {
		// Falls back to "未知" when the user service call fails or returns no data, so error
		// messages always carry a name.
		User user = null;
		APIResult<PartyUserPo> userResult = partyUserService.get(lockUser);
		if (userResult.isSuccess()) {
			user = userResult.getData();
		}
		String userName = BeanUtils.isEmpty(user) ? "未知" : user.getFullname();
		return userName;
	}

	/**
	 * 暂停流程。
	 *
	 * @param taskId  
	 */
    public void suspendProcess(String taskId){
		// Suspension goes through the task's engine instance id; a missing task raises a not-found
		// error instead.
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if(BeanUtils.isEmpty(task)){
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		bpmInstService.suspendProcInst(task.getBpmnInstId());
	}

	/**
	 * 恢复流程。
	 *
	 * @param taskId
	 */
    public void recoverProcess(String taskId){
		// Mirrors suspendProcess: the task must exist, and recovery uses its engine instance id.
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if(BeanUtils.isEmpty(task)){
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		bpmInstService.recoverProcInst(task.getBpmnInstId());
	}



	/**
	 * All collaborators are injected through these setters.
	 */
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmInstService(BpmProcInstService bpmInstService) {
		this.bpmInstService = bpmInstService;
	}

	@Autowired
	public void setPartyUserService(IPartyUserService partyUserService) {
		this.partyUserService = partyUserService;
	}


    @Autowired
    public void setActExecutionDomain(ActExecution actExecutionDomain) {
        this.actExecutionDomain = actExecutionDomain;
    }
    @Autowired
    public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
        this.bpmTaskAssignDomain = bpmTaskAssignDomain;
    }
    @Autowired
    public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
        this.bpmApproveDomain = bpmApproveDomain;
    }
    @Autowired
    public void setBpmInstDomain(BpmInst bpmInstDomain) {
        this.bpmInstDomain = bpmInstDomain;
    }

    @Autowired
    public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
        this.bpmTaskDomain = bpmTaskDomain;
    }
    @Autowired
    public void setBpmTaskChangeDomain(BpmTaskChange bpmTaskChangeDomain) {
        this.bpmTaskChangeDomain = bpmTaskChangeDomain;
    }
	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService) {
		this.bpmActionService = bpmActionService;
	}
}

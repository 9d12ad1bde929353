/*
 * Manages process instance records. Deleting an instance removes the whole tree under its top
 * instance: approvals, task assignments, tasks, sign and change rows, the instance rows and the
 * engine execution data. Status updates find the instance by its own id or by its engine instance
 * id (bpmnInstId), and suspend or resume changes are then logged against the engine instance id.
 * It also does bulk updates of the forbidden flag and the type id, copies an instance to history,
 * and hands path simulation to BpmFlowPathServiceImpl.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.service.impl.BpmFlowPathServiceImpl;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程实例表 领域模型实现类
 * </pre>
 */
@Service
public class BpmInst extends AbstractDomain<String, BpmInstPo> {
	
	private static final long serialVersionUID = 707280766242641295L;
	
	private BpmInstDao bpmInstDao;
	
	private BpmInstQueryDao bpmInstQueryDao;
	
	private BpmInstRepository bpmInstRepository;
	
	private ActExecution actExecutionDomain;
	
	private BpmApprove bpmApproveDomain;
	
	private BpmTaskAssign bpmTaskAssignDomain;
	
	private BpmTask bpmTaskDomain;
	
	private BpmTaskSign bpmTaskSignDomain;
	
	private BpmTaskChange bpmTaskChangeDomain;
	
	private BpmFlowPathServiceImpl bpmFlowPathServiceImpl;
	
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmInstDao(BpmInstDao bpmInstDao) {
		this.bpmInstDao = bpmInstDao;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmInstQueryDao(BpmInstQueryDao bpmInstQueryDao) {
		this.bpmInstQueryDao = bpmInstQueryDao;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setActExecutionDomain(ActExecution actExecutionDomain) {
		this.actExecutionDomain = actExecutionDomain;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
		this.bpmTaskAssignDomain = bpmTaskAssignDomain;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmTaskSignDomain(BpmTaskSign bpmTaskSignDomain) {
		this.bpmTaskSignDomain = bpmTaskSignDomain;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmTaskChangeDomain(BpmTaskChange bpmTaskChangeDomain) {
		this.bpmTaskChangeDomain = bpmTaskChangeDomain;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmFlowPathServiceImpl(BpmFlowPathServiceImpl bpmFlowPathServiceImpl) {
		this.bpmFlowPathServiceImpl = bpmFlowPathServiceImpl;
	}

	@Override
	protected void init() {
		
	}

	@Override
	public Class<BpmInstPo> getPoClass() {
		return BpmInstPo.class;
	}

	@Override
	protected IDao<String, BpmInstPo> getInternalDao() {
		return bpmInstDao;
	}

	@Override
	protected IQueryDao<String, BpmInstPo> getInternalQueryDao() {
		return bpmInstQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The cache name differs from the definition-side domains, so instance entries are kept
		// under their own name.
		return "ibps.bpm.running";
	}

	/**
	 * A draft has only its instance row deleted. Any other status deletes the full tree from the
	 * top instance, so removing a child also removes its top instance and every instance listed
	 * under it.
	 */
	public void remove(String processInstId) {
		BpmInstPo inst = bpmInstRepository.get(processInstId);
		// 如果是草稿状态，则仅需删除实例表即可。
		if (ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())) {
			super.delete(processInstId);
		} else {
			/*1.通过processInstId顶级实例,包含子实例*/
			IBpmProcInst topInstance =bpmInstRepository.getTopBpmProcInst(processInstId);
			String topInstId = topInstance.getId();
			
			List<String> instIdList = bpmInstRepository.findIdsByParentId(topInstId, true);
			// Maps the instance ids to engine instance ids. If none are found, it throws with the
			// id list in the message before anything is deleted.
			List<String> bpmnInstList = bpmInstQueryDao.findInstIdsByIds(instIdList);
			if(BeanUtils.isEmpty(bpmnInstList)){
				throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA.getCode(), String.format(StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA.getText(), Arrays.toString(instIdList.toArray())), new Object[]{Arrays.toString(instIdList.toArray())});
			}
			
			/*2. 删除关联表数据*/
			removeCascade(instIdList);
			
			/*3.actExecutionDomain.delete最外层的bpmnProcInst*/
			actExecutionDomain.delByInstList(bpmnInstList);
			// The top instance's engine id is deleted separately after the list of engine ids.
			String topBpmnInstId = topInstance.getBpmnInstId();
			actExecutionDomain.delete(topBpmnInstId);
		}
	}
	
	/**
	 * Related rows are deleted before the instance rows. Each instance row goes through the base
	 * delete on its own.
	 */
	private void removeCascade(List<String> instList) {
		/*1.删除审批意见、任务分配、任务、会签、任务变更数据*/
		bpmApproveDomain.delByInstList(instList);
		bpmTaskAssignDomain.delByInst(instList);
		bpmTaskDomain.delByInst(instList);
		bpmTaskSignDomain.delByInst(instList);
		bpmTaskChangeDomain.delByInst(instList);
		
		/**2.最后删除流程实例表*/
		for (String id : instList) {
			super.delete(id);
		}
	}
	
	@Override
	protected void updateInternal(BpmInstPo entity) {
		String status = entity.getStatus();
		if (ProcInstStatus.STATUS_END.getKey().equals(status) || ProcInstStatus.STATUS_MANUAL_END.getKey().equals(status)) {
			super.updateInternal(entity);
		} else {
			super.updateInternal(entity);
		}
	}

	/**
	 * 更新流程启动状态
	 * 
	 * @param procInstId
	 * @param status
	 * @param currUserId
	 * @param cause
	 */
	public void updateStatusByBpmnInstanceId(String procInstId, String status, String currUserId, String cause) {
		// Looks the instance up by engine instance id. No match means no update and no log.
		BpmInstPo po = bpmInstRepository.getByInstId(procInstId);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		
		// The update is keyed by the internal id, while the statement parameters carry the engine
		// id and the new status.
		update("updateStatusByInstanceId", po.getId(), b()
				.a("bpmnInstId", procInstId)
				.a("status", status).p());
		
		//保存操作日志
		saveLog(status, currUserId, cause, procInstId);
	}
	
	/**
	 * 更新流程启动状态
	 * 
	 * @param processInstanceId
	 * @param status
	 * @param currUserId
	 * @param cause
	 */
	public void updateStatusByInstanceId(String processInstanceId, String status, String currUserId, String cause) {
		// processInstanceId is the internal id. The log needs the engine id, so it is looked up
		// afterwards, and the log is still written when updateStatusById found no row.
		updateStatusById(processInstanceId, status);
		
		//保存操作日志
		saveLog(status, currUserId, cause, getBpmnInstId(processInstanceId));
	}

	/**
	 * 更新流程启动状态
	 * 
	 * @param id
	 * @param status
	 */
	private void updateStatusById(String id, String status) {
		BpmInstPo po = bpmInstRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		
		update("updateStatusById", id, b()
				.a("id", id)
				.a("status", status).p());
	}

	/**
	 * 更新流程启动状态
	 * 
	 * @param instList
	 * @param status
	 * @param currUserId
	 * @param cause
	 */
	public void updateStatusByInstanceIds(List<String> instList, String status, String currUserId, String cause) {
		// An empty list returns without updates or logs.
		if (BeanUtils.isEmpty(instList)) {
			return;
		}
		for (String processInstanceId : instList) {
			updateStatusById(processInstanceId, status);
			
			//保存操作日志
			saveLog(status, currUserId, cause, getBpmnInstId(processInstanceId));
		}
	}
	
	private String getBpmnInstId(String id) {
		BpmInstPo po = bpmInstRepository.get(id);
		// Falls back to the id it was given when no row exists, so the log lookup then uses that
		// id as an engine id.
		return BeanUtils.isEmpty(po) ? id : po.getBpmnInstId();
	}
	
	private void saveLog(String status, String currUserId, String cause, String processInstanceId) {
		BpmOperTypeEnum operType = null;
		// Only the suspend and running statuses produce a log entry (SUSPEND and RECOVER); any
		// other status, such as end, logs nothing.
		if (ProcInstStatus.STATUS_SUSPEND.getKey().equals(status)) {
			operType = BpmOperTypeEnum.SUSPEND;
		} else if (ProcInstStatus.STATUS_RUNNING.getKey().equals(status)) {  // 恢复
			operType = BpmOperTypeEnum.RECOVER;
		}

		if(null != operType){
			saveInstanceLog(processInstanceId, operType, currUserId, cause);
		}
	}

	/**
	 * 保存日志
	 * 
	 * @param bpmnInstanceId
	 * @param operType
	 * @param curUser
	 * @param cause
	 */
	private void saveInstanceLog(String bpmnInstanceId, BpmOperTypeEnum operType, String curUser, String cause) {
		// The row is found by engine instance id. A non-blank cause is added in brackets, so
		// content "X" with cause "c" becomes "X(c)".
		BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstanceId);
		BpmOperLogPo po = BpmOperLogBuilder.build(instance, operType, curUser);
		if (StringUtil.isNotBlank(cause)) {
			po.setContent(StringUtil.build(po.getContent(), "(", cause, ")"));
		}
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * 根据PO对象列表获取ID List
	 * @param list
	 * @return
	 */
	private List<String> getIds(List<BpmInstPo> list){
		List<String> ids=new ArrayList<String>();
		for (BpmInstPo po:list) {
			ids.add(po.getId());
		}
		return ids;
	}
	
	/**
	 * 根据流程定义Key更新流程挂起状态
	 * @param defKey
	 * @param isForbidden
	 */
	public void updForbiddenByDefKey(String defKey,Integer isForbidden){
		// Every instance under the definition key is collected, and its ids go to the update
		// together with the key and the flag.
		List<BpmInstPo> list=bpmInstRepository.findByBpmnDefKey(defKey);
		update("updForbiddenByDefKey", getIds(list), b().a("isForbidden", isForbidden)
				.a("defKey", defKey).p());
	}
	
	/**
	 * 根据流程实例id更新流程挂起状态
	 * @param instId
	 * @param isForbidden
	 */
	public void updForbiddenByInstId(String instId,Integer isForbidden){
		update("updForbiddenByInstId",instId, b().a("isForbidden", isForbidden)
				.a("id", instId).p());
	}
	
	/**
	 * 根据流程定义Key删除流程测试实例
	 * @param defKey
	 */
	public void removeTestInstByDefKey(String defKey){
		// "N" picks the non-formal (test) instances. Each one goes through remove, so draft and
		// tree rules apply to each.
		List<BpmInstPo> list = bpmInstRepository.findByDefKeyFormal(defKey, "N");
		for (BpmInstPo instance : list) {
			remove(instance.getId());
		}
	}
	
	/**
	 * 根据id删除流程实例
	 * @param ids
	 */
	public void removeByIds(String[] ids){
		// For each id it logs DROP_INST first and deletes the engine execution data before the
		// related rows, the reverse of remove's order. There is no draft shortcut and no
		// empty-list check.
		if(BeanUtils.isNotEmpty(ids)){
			for (String id : ids) {
				BpmOperUtil.saveInstLog(BpmOperTypeEnum.DROP_INST, ContextUtil.getCurrentUserId(), "", id);
				IBpmProcInst topInstance = bpmInstRepository.getTopBpmProcInst(id);
				String topInstId = topInstance.getId();
				List<String> instIdList = bpmInstRepository.findIdsByParentId(topInstId, true);
				List<String> bpmnInstList = bpmInstRepository.findInstIdsByIds(instIdList);
				actExecutionDomain.delByInstList(bpmnInstList);
				String topBpmnInstId = topInstance.getBpmnInstId();
				actExecutionDomain.delete(topBpmnInstId);
				
				removeCascade(instIdList);
			}
		}
	}

	/**
	 * 流程实例复制历史表。
	 * @param procInstId
	 */
	public void createHistory(String procInstId) {
		// No instance row means nothing is copied.
		BpmInstPo po = bpmInstRepository.get(procInstId);
		if(BeanUtils.isNotEmpty(po)) {
			bpmInstDao.createHistory(po);
		}
	}
	
	/**
	 * 根据流程定义id集合更新流程类型
	 * @param typeId
	 * @param defIds
	 */
	public void updateTypeIdByDefId(String typeId,List<String> defIds){
		// Instances of the given definitions are collected, and their ids go to the update along
		// with the new type id and the definition ids.
		List<BpmInstPo> list=bpmInstRepository.findByDefId(defIds);
		List<String> ids=getIds(list);
		update("updateTypeIdByDefId", ids, b().a("typeId", typeId).a("defIds", defIds).p());
	}

	@Override
	public void delete(String id) {
		super.delete(id);
	}
	@Override
	public void evict(String pk) {
		// Eviction is handed to the repository.
		bpmInstRepository.evict(pk);
	}
	
	/**
	 * 流程路径仿真
	 * @param flowPathSimulationVo
	 * @return
	 */
	public List<FlowPathSimulationResultVo> flowPaths(FlowPathSimulationVo flowPathSimulationVo){
		return bpmFlowPathServiceImpl.build(flowPathSimulationVo);
	}
}

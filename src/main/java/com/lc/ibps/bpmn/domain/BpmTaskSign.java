/*
 * Domain service for countersign records, each tied to a process instance, node, batch, index and
 * task. Deletions gather the matching records from the repository and remove them one at a time
 * through the inherited delete. Updates follow one pattern: the single record is read between
 * setForUpdate and removeForUpdate, one or more fields are changed in memory, and update writes it
 * back. Privileges build up as a comma-separated string, appended to rather than replaced.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：会签信息  实体
 * </pre>
 */
@Service
public class BpmTaskSign extends AbstractDomain<String, BpmTaskSignPo> {
	private static final long serialVersionUID = 3669506478264863794L;
	private BpmTaskSignDao bpmTaskSignDao;
	private BpmTaskSignQueryDao bpmTaskSignQueryDao;
	private BpmTaskSignRepository bpmTaskSignRepository;
	
	@Autowired
	public void setBpmTaskSignDao(BpmTaskSignDao bpmTaskSignDao) {
		this.bpmTaskSignDao = bpmTaskSignDao;
	}
	
	@Autowired
	public void setBpmTaskSignQueryDao(BpmTaskSignQueryDao bpmTaskSignQueryDao) {
		this.bpmTaskSignQueryDao = bpmTaskSignQueryDao;
	}
	
	@Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository=bpmTaskSignRepository;
	}
	
	@Override
	protected void init() {
	}


	@Override
	public Class<BpmTaskSignPo> getPoClass() {
		return BpmTaskSignPo.class;
	}
	
	@Override
	protected IDao<String, BpmTaskSignPo> getInternalDao() {
		return bpmTaskSignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getInternalQueryDao() {
		return bpmTaskSignQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	/**
	 * 删除流程实例中指定节点的 所有会签信息
	 * 
	 * @param instId
	 * @param nodeId
	 */
	public void delByInstNode(String instId, String nodeId){
		// Every record the repository returns for this instance and node, with null as its third
		// argument, is deleted by id; an empty list deletes nothing.
		List<BpmTaskSignPo> list = bpmTaskSignRepository.getVoteByInstNode(instId, nodeId, null);
		for (BpmTaskSignPo bpmTaskSignPo: list) {
			delete(bpmTaskSignPo.getId());
		}
	}
	
	/**
	 * 删除流程实例的 会签信息
	 * 
	 * @param instList
	 */
	public void delByInst(List<String> instList){
		// All records for the given instance ids are collected in one query and then deleted one
		// by one.
		List<BpmTaskSignPo> list = bpmTaskSignRepository.findByInstId(instList);
		for (BpmTaskSignPo bpmTaskSignPo: list) {
			delete(bpmTaskSignPo.getId());
		}
	}
	
	/**
	 * 会签投票结果
	 * 
	 * @param data
	 * @param curUser
	 */
	public void vote(BpmTaskSignPo data, String curUser){
		String instId = data.getInstId();
		String nodeId = data.getNodeId();
		String taskId = data.getTaskId();
		Integer index = data.getIndex();
		String actionName = data.getVoteResult();
		// The forUpdate mode is cleared right after the lookup, before any field is changed, so it
		// covers this single read only.
		bpmTaskSignRepository.setForUpdate();
		BpmTaskSignPo signData = bpmTaskSignRepository.getByInstNodeIdx(instId, nodeId, index, data.getBatch());
		bpmTaskSignRepository.removeForUpdate();
		signData.setVoteResult(actionName);
		// A null current user is stored as voter -1; the vote time is the server's current time
		// and the task id comes from the incoming data, not from the stored row.
		signData.setVoteId(curUser != null ?curUser : "-1");
		signData.setTaskId(taskId);
		signData.setVoteTime(new Date());
		update(signData);
	}
	
	/**
	 * 设置顺序会签的任务ID
	 * @param batch
	 * @param idx
	 * @param taskId
	 */
	public void setSequentialTaskId(String batch, Integer idx, String taskId){
		bpmTaskSignRepository.setForUpdate();
		// Finds the sequential countersign slot by batch and index and stores the task id created
		// for it.
		BpmTaskSignPo signData =bpmTaskSignRepository.getByBatchIdx(batch, idx);
		bpmTaskSignRepository.removeForUpdate();
		signData.setTaskId(taskId);
		update(signData);
	}
	
	/**
	 * 根据任务ID 删除会签信息
	 * @param taskId
	 */
	public void delByTask(String taskId){
		List<BpmTaskSignPo> list = bpmTaskSignRepository.findByTaskId(taskId);
		for (BpmTaskSignPo bpmTaskSignPo: list) {
			delete(bpmTaskSignPo.getId());
		}
	}
	
	/**
	 * 设置表决信息
	 * @param taskId 任务ID 
	 * @param loopCounter 编号
	 * @param signResult 表决结果
	 */
	public void setSignResult(String taskId, Integer loopCounter, String signResult){
		bpmTaskSignRepository.setForUpdate();
		// The record is chosen by task id and loop counter; only signResult changes.
		BpmTaskSignPo signData =bpmTaskSignRepository.getByTaskId(taskId, loopCounter);
		bpmTaskSignRepository.removeForUpdate();
		signData.setSignResult(signResult);
		update(signData);
	}
	
	/**
	 * 设置任务的权限(taskId+idx) 多个以逗号分隔
	 * @param taskId 任务ID 
	 * @param loopCounter  编号
	 * @param privilege 权限
	 */
	public void setPrivilege(String taskId, Integer loopCounter, String privilege){
		bpmTaskSignRepository.setForUpdate();
		BpmTaskSignPo signData =bpmTaskSignRepository.getByTaskId(taskId, loopCounter);
		bpmTaskSignRepository.removeForUpdate();
		// An empty privilege takes the new value; otherwise the new value is appended after a
		// comma, e.g. existing "a" plus "b" gives "a,b".
		if (BeanUtils.isEmpty(signData.getPrivilege())) {
			signData.setPrivilege(privilege);
		}else{
			signData.setPrivilege(StringUtil.build(signData.getPrivilege(),",",privilege));
		}
		update(signData);
	}
	
	/**
	 * 设置任务的权限(taskId+userId) 多个以逗号分隔
	 * @param taskId 任务ID 
	 * @param privilege 权限
	 * @param isSuper 是否是超待代码
	 * @param uid 用户ID
	 */
	public void setPrivilege(String taskId, String privilege, Boolean isSuper, String uid){
		bpmTaskSignRepository.setForUpdate();
		// Here the record is matched by task id and user id instead of loop counter.
		BpmTaskSignPo signData =bpmTaskSignRepository.getByTaskId(taskId, uid);
		bpmTaskSignRepository.removeForUpdate();
		// For a super user with no matching record the call ends without writing anything; every
		// other caller reaches the privilege merge below.
		if (isSuper && BeanUtils.isEmpty(signData)) {
			return ;
		}
		if (BeanUtils.isEmpty(signData.getPrivilege())) {
			signData.setPrivilege(privilege);
		}else{
			signData.setPrivilege(StringUtil.build(signData.getPrivilege(),",",privilege));
		}
		update(signData);
	}
	
	/**
	 * Merges the privilege into a record the caller already holds, with no repository lookup and
	 * no forUpdate bracket, then saves it.
	 */
	public void setPrivilege(BpmTaskSignPo bpmTaskSignPo,String privilege){
		if (BeanUtils.isEmpty(bpmTaskSignPo.getPrivilege())) {
			bpmTaskSignPo.setPrivilege(privilege);
		}else{
			bpmTaskSignPo.setPrivilege(StringUtil.build(bpmTaskSignPo.getPrivilege(),",",privilege));
		}
		update(bpmTaskSignPo);
	}

}

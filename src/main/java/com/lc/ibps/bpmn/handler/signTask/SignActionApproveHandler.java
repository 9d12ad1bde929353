/*
 * Works out the result of a multi-instance sign node when one of its task instances is approved or
 * opposed. handleByActionType takes one of two paths. If the transit variable signDirect is "1"
 * and the action is agree or oppose, the action alone settles the node. Otherwise handleByRule
 * counts the stored votes of the node's current batch. On that path a user holding the one-ticket
 * privilege settles the node and fixes the result in an execution variable, and any other voter
 * goes through the rule thresholds in getResult. Results that leave handleByActionType carry the
 * batch read from signBatch_<nodeId>.
 */
package com.lc.ibps.bpmn.handler.signTask;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.DecideType;
import com.lc.ibps.bpmn.api.constant.FollowMode;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.PrivilegeMode;
import com.lc.ibps.bpmn.api.constant.VoteResult;
import com.lc.ibps.bpmn.api.constant.VoteType;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignRule;
import com.lc.ibps.bpmn.api.plugin.task.SignRes;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.SignService;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyOrgService;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @title 多实例节点提交（同意）
 * 
 */
@Component
public class SignActionApproveHandler extends AbstractSignActionHandler {

	/**
	 * Collaborators injected through the setters below; all of them are needed before
	 * handleByActionType runs.
	 */
	private IBpmDefineReader bpmDefineReader;
	private SignService signService;
	private BpmTaskSignRepository bpmTaskSignRepository;
	private BpmBoService bpmBoService;
	private IPartyOrgService orgService;
	
	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader){
		this.bpmDefineReader = bpmDefineReader;
	}
	@Autowired
	public void setSignService(SignService signService) {
		this.signService = signService;
	}
	@Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository = bpmTaskSignRepository;
	}
	@Autowired
	public void setBpmBoService(BpmBoService bpmBoService) {
		this.bpmBoService = bpmBoService;
	}
	@Autowired
	public void setOrgService(IPartyOrgService orgService) {
		this.orgService = orgService;
	}
	@Override
	public SignRes handleByActionType(TaskFinishCmd cmd, BpmDelegateExecution bpmDelegteExecution, String userId) {
		// The process instance travels in the command variables; if it is absent, getProcDefId on
		// the next lines throws a NullPointerException.
		IBpmProcInst instance = (IBpmProcInst) cmd.getVar("processInstance");
		String nodeId = bpmDelegteExecution.getNodeId();
		SignNodeDefine nodeDef = (SignNodeDefine) bpmDefineReader.getNode(instance.getProcDefId(), nodeId);
		
		String actionName = cmd.getActionName();
		
		// Only the exact string "1" selects the direct path; any other value, or an action that is
		// neither agree nor oppose, falls through to rule handling.
		String direct = (String) cmd.getTransitVars("signDirect");
		// 如果是直接同意或者是直接反对走handleByDirect
		if(StringUtil.isNotBlank(direct) && "1".equals(direct) && 
				(NodeStatus.AGREE.getKey().equals(actionName) || NodeStatus.OPPOSE.getKey().equals(actionName))) {
			SignRes result = handleByDirect(actionName, nodeDef);
			
			// String.valueOf turns a missing signBatch_<nodeId> variable into the text "null", so
			// the batch is never Java null.
			String batch = String.valueOf(bpmDelegteExecution.getVariable(StringUtil.build("signBatch_", nodeId)));
			result.setBatch(batch);
			
			// 设置流程实例变量当前循环实例对应的签票模式
			Integer loopCounter = (Integer) bpmDelegteExecution.getVariable("loopCounter");

			// loopCounter identifies this instance of the multi-instance loop, so the DIRECT mode
			// is recorded against this task instance only.
			setPrivilege(cmd.getTaskId(), loopCounter, PrivilegeMode.DIRECT.getKey());
			return result;
		}
		
		SignRes result = handleByRule(cmd, nodeDef, bpmDelegteExecution, instance, userId);
		return result;
	}
	
	/**
	 * 设置子流程签票模式
	 * @param taskId
	 * @param loopCounter
	 * @param privilege
	 */
	private void setPrivilege(String taskId, Integer loopCounter, String privilege) {
		// A blank mode is skipped, so nothing is written to the sign service.
		if(StringUtil.isBlank(privilege)) {
			return;
		}
		
		signService.setPrivilege(taskId, loopCounter, privilege);
	}
	
	/**
	 * 设置子流程签票结果
	 * @param taskId
	 * @param loopCounter
	 * @param signResult
	 */
	private void setSignResult(String taskId, Integer loopCounter, String signResult) {
		// Same guard as setPrivilege: a blank result is not stored.
		if(StringUtil.isBlank(signResult)) {
			return;
		}
		
		signService.setSignResult(taskId, loopCounter, signResult);
	}
	
	/**
	 * 根据批阅模式直接进行处理.
	 * @param nodeDef：会签节点模型： 根据会签节点模型中的批阅模式去获取会签结果
	 * @return	会签结果
	 */
	private SignRes handleByDirect(String actionName, SignNodeDefine nodeDef) {
		// 会签加签规则（decideType:同意， voteType:投票百分比[percent]， voteAmount：50）
		NodeStatus signRule = getSignRule(nodeDef);
		// The result is pass whenever the action key equals the rule key. With decideType REFUSE
		// the rule key is oppose, so opposing gives AGREE_SIGN_PASS_CANCEL and agreeing gives
		// OPPOSE_SIGN_NOPASS_CANCEL.
		NodeStatus signResult = NodeStatus.AGREE_SIGN_PASS_CANCEL;
		// 如果没按照约定的规则走
		// 例如：signRule是同意，但是actionname是反对
		if(!actionName.equals(signRule.getKey())){
			// 状态改为反对
			signResult = NodeStatus.OPPOSE_SIGN_NOPASS_CANCEL;
		}
		
		// 是否完成true， 同意（通过）或者反对（不通过）
		SignRes result = new SignRes(true, signResult);
		return result;
	}
	
	/**
	 * 获取会签加签规则
	 * @param nodeDef：会签节点模型： 根据会签节点模型中的批阅模式去获取会签结果
	 * @return NodeStatus实体
	 */
	private NodeStatus getSignRule(SignNodeDefine nodeDef) {
		// 会签加签规则（decideType:同意， voteType:投票百分比[percent]， voteAmount：50）
		SignRule signRule = nodeDef.getSignRule();
		// 会签决策规则：同意时，其余未完成的会签任务会被取消。
		DecideType decideType = signRule.getDecideType();
		// 获取的是同意 or 反对
		if(DecideType.REFUSE.equals(decideType)){
			// Any decide type other than REFUSE, including null, maps to AGREE below.
			return NodeStatus.OPPOSE;
		}
		return NodeStatus.AGREE;
	}

	/**
	 * 会签规则处理
	 * @param cmd 任务完成命令，基本等于审批的时候获得的所有参数
	 * @param nodeDef	会签节点模型： 根据会签节点模型中的批阅模式去获取会签结果
	 * @param bpmDelegteExecution	流程委托执行任务，所有的也是基于会签子任务执行
	 * @param processInstance 流程实例
	 * @return 当前节点会签结果
	 */
	private SignRes handleByRule(TaskFinishCmd cmd, SignNodeDefine nodeDef, BpmDelegateExecution bpmDelegteExecution, IBpmProcInst processInstance, String userId) {
		String instId = cmd.getInstId();
		String nodeId = bpmDelegteExecution.getNodeId();
		
		// The batch scopes the vote lookup, so votes from earlier rounds of this node are not
		// counted.
		String batch = String.valueOf(bpmDelegteExecution.getVariable(StringUtil.build("signBatch_", nodeId)));
		// 获取会签任务中所有会签
		List<BpmTaskSignPo> list = bpmTaskSignRepository.getVoteByInstNode(instId, nodeId, batch);
		int signSize = list.size();	// 会签设置的总人员
		int aggreeCount = getAmount(list, VoteResult.AGREE); // 同意
		int opposeCount = getAmount(list, VoteResult.OPPOSE); // 反对
		int notVoteAmount = getAmount(list, VoteResult.NO);	// 未操作人数
		// Records whose vote result is neither agree, oppose nor no still count in signSize, but
		// they affect no tally.
		boolean isFinished = notVoteAmount == 0;	// 是否全部执行完毕
		
		// 会签加签规则（decideType:同意， voteType:投票百分比[percent]， voteAmount：50）
		SignRule rule = nodeDef.getSignRule();

		// 会签一票否决处理(按照签任务节点设置的单据修改权，是否有一票否决优先权。并且当前节点的签任务批阅办法：并行，简签，制定执行顺序，赋值了决策审批)
		SignRes result = getByOneTicket(cmd, nodeDef, bpmDelegteExecution, processInstance, userId);

		// 如果一票否决为空，那么就根据规则来执行
		if(result == null){
			// A one-ticket result takes precedence, so thresholds are evaluated only when no
			// one-ticket holder decided.
			result = getResult(rule, aggreeCount, opposeCount, signSize, isFinished);
		}

		// 等待模式下，未全部投票完成时不结束
		if(FollowMode.WAIT.equals(rule.getFollowMode()) && !isFinished && result.isComplete()) {
			result.setComplete(false);
		}

		// 设置结果
		result.setBatch(batch);
		return result;
	}

	/**
	 * 获取签票优先权中的状态，并进行会签节点方式设置，返回会签结果，并非成功完成
	 * @param cmd 任务完成命令，基本等于审批的时候获得的所有参数
	 * @param nodeDef	会签节点模型： 根据会签节点模型中的批阅模式去获取会签结果
	 * @param bpmDelegteExecution	流程委托执行任务，所有的也是基于会签子任务执行
	 * @param bpmProcessInstance 流程实例
	 * @return SignRes：会签结果
	 */
	private SignRes getByOneTicket(TaskFinishCmd cmd, SignNodeDefine nodeDef, BpmDelegateExecution bpmDelegteExecution, IBpmProcInst bpmProcessInstance, String userId) {
		String actionName = cmd.getActionName();
		// 同意、反对
		if(!NodeStatus.AGREE.getKey().equals(actionName) && !NodeStatus.OPPOSE.getKey().equals(actionName)) {
			// Other actions never trigger one-ticket handling.
			return null;
		}
		
		// 是否拥有一票否决
		boolean hasOneTicket = getHasOneTicket(bpmDelegteExecution, nodeDef, bpmProcessInstance, userId);
		
		if(!hasOneTicket) return null;

		// 会签组批号
		String batch = String.valueOf(bpmDelegteExecution.getVariable(StringUtil.build("signBatch_", nodeDef.getNodeId())));
		// 会签批阅结果，设置规则为：signResult_批号_节点ID
		String resultVarName = StringUtil.build("signResult_", batch, "_", bpmDelegteExecution.getNodeId());

		// 结果
		String resultVar = (String) bpmDelegteExecution.getVariable(resultVarName);
		
		NodeStatus signRule = getSignRule(nodeDef);
		// 设置值
		if(StringUtil.isBlank(resultVar)) {
			// Acting in line with the rule stores the agree key, and any other action stores the
			// oppose key.
			resultVar = actionName.equals(signRule.getKey()) ? NodeStatus.AGREE.getKey() : NodeStatus.OPPOSE.getKey();
			
			Integer loopCounter = (Integer) bpmDelegteExecution.getVariable("loopCounter");
			setPrivilege(cmd.getTaskId(), loopCounter, PrivilegeMode.ONETICKET.getKey());
			setSignResult(cmd.getTaskId(), loopCounter, resultVar);
			bpmDelegteExecution.setVariable(resultVarName, resultVar);
		}
		
		if(StringUtil.isNotBlank(resultVar)) {
			SignRes result = new SignRes(true, NodeStatus.AGREE_SIGN_PASS_CANCEL);
			result.setBatch(batch);
			
			// 如果批阅结果是反对，那么按照反对执行
			if(NodeStatus.OPPOSE.getKey().equals(resultVar)) {
				result = new SignRes(true, NodeStatus.OPPOSE_SIGN_NOPASS_CANCEL);
			}
			
			return result;
		}
		
		return null;
	}
	
	/**
	 * 获取结果(按照同意百分比[或者数量、或者票数]，再或者反对百分比，再或者反对时，是全部被否决)
	 * @param rule
	 * @param agreeAmount
	 * @param opposeAmount
	 * @param totalAmount
	 * @param isFinished
	 * @return SignRes会签结果。
	 */
	private SignRes getResult(SignRule rule, int agreeAmount, int opposeAmount, int totalAmount, boolean isFinished) {
		// The result starts incomplete; it completes only when a threshold is met or every vote is
		// in.
		SignRes result = new SignRes();
		// decideType(投票同意或反对时，接下来怎么操作)
		DecideType decideType = rule.getDecideType();
		// 投票数量（指定数量如10个人、或者百分比如10%，或者票数如3张票）
		int voteAmount = rule.getVoteAmount();
		if(DecideType.AGREE.equals(decideType)) { //同意
			if(VoteType.PERCENT.equals(rule.getVoteType())) { // 百分比
				// Example: 3 agrees of 5 gives (3/5)*100 = 60, which meets a voteAmount of 50. The
				// int cast truncates, so 2 of 3 gives 66. With 0 records, 0/0 is NaN and the cast
				// yields 0.
				agreeAmount = (int)(((float)agreeAmount / (float)totalAmount) * 100);
			}
			
			if(agreeAmount >= voteAmount) { // 同意数 >= 投票数【指定数量、或者百分比、或者票数】
				result.setComplete(true);
				result.setNodeStatus(NodeStatus.AGREE_SIGN_PASS_CANCEL);
			} else{
				result.setNodeStatus(NodeStatus.OPPOSE_SIGN_NOPASS_CANCEL);
			}
			if(isFinished) {
				result.setComplete(true);
			}
		} else {
			// Mirror of the agree branch: oppose votes are measured against the threshold and
			// decide a no-pass result.
			if(VoteType.PERCENT.equals(rule.getVoteType())) {
				opposeAmount = (int)(((float)opposeAmount / (float)totalAmount) * 100);
			}
			
			if(opposeAmount >= voteAmount) {
				result.setComplete(true);
				result.setNodeStatus(NodeStatus.OPPOSE_SIGN_NOPASS_CANCEL);
			} else{
				result.setNodeStatus(NodeStatus.AGREE_SIGN_PASS_CANCEL);
			}
			if(isFinished) {
				result.setComplete(true);
			}
		}
		return result;
	}
	
	/**
	 * 获取指定类型数量
	 * @param list
	 * @param voteResult
	 * @return
	 */
	private int getAmount(List<BpmTaskSignPo> list, VoteResult voteResult) {
		int count = 0;
		for(BpmTaskSignPo signData : list) {
			// Compares the enum key with the stored string, so records with a null vote result are
			// never counted.
			if(voteResult.getKey().equals(signData.getVoteResult())) count++;
		}
		return count;
	}

    /**
     * 是否含有一票否决
     *
     * @param bpmDelegteExecution
     * @param nodeDef
     * @return
     */
    private boolean getHasOneTicket(BpmDelegateExecution bpmDelegteExecution, SignNodeDefine nodeDef, IBpmProcInst bpmProcessInstance, String userId) {
        // The business-object data and the execution variables are the context in which the sign
        // service evaluates privilege rules.
        DataObjectModel dataObjects = bpmBoService.getDataObjectModelByInst(bpmProcessInstance);
        
        Map<String, Object> vars = bpmDelegteExecution.getVariables();
        // prevNodeUser comes from the context variable store for the BPMN instance and is added to
        // the variables only when non-empty.
        Object obj = ContextVariableUtil.INSTANCE.getVariable(bpmProcessInstance.getBpmnInstId(), "prevNodeUser");
        if(BeanUtils.isNotEmpty(obj)) {
        	vars.put("prevNodeUser", obj);
        }
        List<String> orgIds = new ArrayList<String>();
        // The user's organisations take part in privilege matching along with the user id.
        APIResult<List<PartyOrgPo>> result = orgService.findByUserId(userId);
        List<PartyOrgPo> PartyOrgPoList = null;
		if (result.isSuccess()) {
			PartyOrgPoList = result.getData();
			// orgIds：userId 所属的所有组织ID
			// nodeDef：会签节点、dataObjects：BO、vars：流程环境变量
			convert(orgIds, PartyOrgPoList);
			List<PrivilegeMode> list = signService.getPrivilege(userId, orgIds, nodeDef, vars, dataObjects);
			// Both the ALL and the ONETICKET privilege give the power to settle the node.
			if (list.contains(PrivilegeMode.ALL) || list.contains(PrivilegeMode.ONETICKET)) {
				return true;
			}else {
				return false;
			}
		} else {
			// A failed organisation lookup aborts the whole approval, carrying over the API
			// result's state and cause.
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
    }
    
    
    private void convert(List<String> orgIds, List<PartyOrgPo> partyOrgPoList) {
		// Appends the id of each organisation, in list order, to the caller's list.
		for (PartyOrgPo org : partyOrgPoList) {
			orgIds.add(org.getId());
		}
	}
    
    
}

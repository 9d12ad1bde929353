/*
 * Prepares tasks for the handover view. For each task it adds a TransVo holding the candidates and
 * handlers with their types, plus the ids to remove from that list. It also sets allowShfit to "N"
 * when the task may not be transferred. That decision combines the running change records for the
 * task, the properties bpm.delegator.visible, bpm.shift-limit.open and bpm.delegator.type, the
 * process's extended attributes, and the node's buttons. The list form feeds every task into one
 * shared PartyEntityTransVo.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.TaskType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.helper.BpmButtonConfig;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程任务构建器
 * </pre>
 */
public class BpmTaskBuilder {

	/**
	 * 流程任务交接构建
	 *
	 * @param list
	 * @param uid
	 * @return
	 */
	public static PartyEntityTransVo buildTrans(List<BpmTaskPo> list, String uid) {

		// An empty or null list returns a PartyEntityTransVo with no entries.
		PartyEntityTransVo trans = new PartyEntityTransVo();
		if (BeanUtils.isEmpty(list)) {
			return trans;
		}

		for (BpmTaskPo po : list) {
			buildTrans(po, uid, trans);
		}
		return trans;
	}

	/**
	 * @param task
	 * @param uid
	 * @param trans
	 */
	public static void buildTrans(BpmTaskPo task, String uid,PartyEntityTransVo trans) {
		if (BeanUtils.isEmpty(task))
			return;

		PartyEntityTransVo.TransVo transVo = new PartyEntityTransVo.TransVo(task.getId());
		// The entry is added before any checks, and its map and remove ids are filled in by the
		// later steps.
		trans.getTrans().add(transVo);

		// 转办候选人、经办人
		Map<String, String> transUserMap = new LinkedHashMap<String, String>();

		// 候选人
		BpmTaskAssignRepository bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(task.getId());
		List<String> assignIds = new ArrayList<>();
		if (BeanUtils.isNotEmpty(assigns)) {
			for (BpmTaskAssignPo assign : assigns) {
				assignIds.add(assign.getExecutor());
				// Maps each candidate executor id to its assignment type, in assignment order.
				transUserMap.put(assign.getExecutor(), assign.getType());
			}
		}

		boolean isShfit = false;
		// 是否能藉办
		BpmTaskChangeRepository bpmTaskChangeRepository = AppUtil.getBean(BpmTaskChangeRepository.class);
		// Each returned map gives the executor as "id" and the owner as "oid".
		List<Map<String,String>> lists = bpmTaskChangeRepository.findUserByTask(task.getId(),"running");

		boolean delegatorVisible = AppUtil.getProperty("bpm.delegator.visible", Boolean.class, false);//代理委托人
		boolean isShitLimitOpen = AppUtil.getProperty("bpm.shift-limit.open", Boolean.class, true);//  流程直接转办开关

		List<String> theOwnerIsAlsoTheExecutorIds = new ArrayList<>();
		if (BeanUtils.isNotEmpty(lists)) {
			for (Map<String,String> map : lists) {
				String eid = map.get("id");
				String oid = map.get("oid");
				if(!delegatorVisible){
					// When delegators are hidden, the owner of every running change is queued for
					// removal.
					transVo.getRemoveIds().add(oid);
				}
				// With the shift limit off, an executor who is also a candidate is remembered so
				// that id is taken back out of the remove ids below.
				if(!isShitLimitOpen && assignIds.contains(eid)){
					theOwnerIsAlsoTheExecutorIds.add(eid);
				}

				// Overwrites the candidate's type but keeps its place: a candidate u1 of some type
				// who is also a running executor ends up as "employee".
				transUserMap.put(eid, "employee");

				// 如果人员相等说明可以藉办
				if(uid.equals(eid)){
					isShfit = true;
				}
			}

		}
		transVo.setTransMap(transUserMap);
		if(BeanUtils.isNotEmpty(theOwnerIsAlsoTheExecutorIds)){
			transVo.getRemoveIds().removeAll(theOwnerIsAlsoTheExecutorIds); //经办人和候选人不能从转办候选人中移除
		}


		String delegatorType = AppUtil.getProperty("bpm.delegator.type", "all");
		// 如果属人的状态未单一授权
		if("single".equalsIgnoreCase(delegatorType) && !isShfit) {
			task.setStatus(TaskType.NORMAL.name());
		}

		IBpmDefineReader bmpDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcDefine = bmpDefineReader.getBpmProcDefine(task.getProcDefId());
		IBpmNodeDefine bpmNodeDef = bmpDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		// A node id missing from the definition raises an error that names the process and the
		// node.
		if (BeanUtils.isEmpty(bpmNodeDef)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getCode(), String.format(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getText(), bpmProcDefine.getProcDefineName(), task.getNodeId()), bpmProcDefine.getProcDefineName(),
							task.getNodeId());
		}
		IBpmProcExtendDefine ext = bpmProcDefine.getBpmProcExtendDefine();
		BpmDefineAttributes extAttr = ext.getExtendAttributes();

		// allowShfit becomes "N" if the process disallows transfer, if the current user is already
		// an executor, or if the node lacks the delegate button; otherwise it is left as it was.
		if(BeanUtils.isNotEmpty(extAttr) && extAttr.isAllowTransTo()) {

			if (isShfit) {
				task.setAllowShfit("N");
			}
			
			// 判断按钮上转办按钮按钮
			if(!hasShfit(bpmNodeDef)) {
				task.setAllowShfit("N"); // 表示不能转办
			}
		}else {
			task.setAllowShfit("N"); // 表示不能转办
		}
	}

	/**
	 * 判断是否有藉办按钮
	 *
	 * @param bpmNodeDef
	 * @return
	 */
	private static boolean hasShfit(IBpmNodeDefine bpmNodeDef) {
		List<Button> buttons = null;
		NodeAttributes nodeAttributes = bpmNodeDef.getLocalProperties();
		// Only a node flagged as initialized uses its own button list; otherwise the default
		// buttons for its node type are used.
		if(BeanUtils.isNotEmpty(nodeAttributes) && nodeAttributes.isButtonInitialized()){
			buttons = bpmNodeDef.getButtonList();
		}else{
			if(BeanUtils.isNotEmpty(nodeAttributes)){
				// Marks the shared node definition as initialized, so later calls read
				// getButtonList instead of the defaults.
				bpmNodeDef.getLocalProperties().setButtonInitialized(true);
			}
			buttons = BpmButtonConfig.getButtons(NodeType.get(bpmNodeDef.getType().getKey()), true);
		}

		if(BeanUtils.isEmpty(buttons)){
			return false;
		}

		for (Button button : buttons) {
			// A button with the alias "delegate" counts as the transfer button.
			if ("delegate".equals(button.getAlias())) {
				return true;
			}
		}
		return false;
	}
}

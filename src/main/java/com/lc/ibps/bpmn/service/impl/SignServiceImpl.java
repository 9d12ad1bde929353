/*
 * Works out a user's countersign privileges on a sign node, and forwards task adding and
 * sign-record updates to the task and sign domain objects. getPrivilege builds one
 * user-calculation plugin session from the process variables and data object, then resolves each
 * privilege item's user rules into identities. It grants the item's mode when an employee identity
 * matches the user id or an org identity is in the user's org list. after then collapses the list
 * to ALL alone whenever ALL was granted.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.PrivilegeMode;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.PrivilegeItem;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.SignService;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleQueryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 会签
 * 
 *
 */
@org.springframework.stereotype.Service
@Transactional
public class SignServiceImpl implements SignService{
	/**
	 * 插件接口。
	 */
	private BpmPluginSessionFactory bpmPluginSessionFactory;
	@Autowired
	public void setBpmPluginSessionFactory(BpmPluginSessionFactory bpmPluginSessionFactory) {
		this.bpmPluginSessionFactory = bpmPluginSessionFactory;
	}
	/**
	 * 任务领域模型
	 */
	private BpmTask	bpmTaskDomain;
	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}
	/**
	 * 会签领域模型
	 */
	private BpmTaskSign bpmTaskSignDomain;
	@Autowired
	public void setBpmTaskSignDomain(BpmTaskSign bpmTaskSignDomain) {
		this.bpmTaskSignDomain = bpmTaskSignDomain;
	}
	public ResultMessage addSignTask(User curUser, Boolean isSuper, String taskId, String[] aryUsers, String[] messageTypes, String addReason) {
		return bpmTaskDomain.addSignTask(curUser, isSuper, taskId, aryUsers, messageTypes, addReason);
	}
	
	@Override
	public List<PrivilegeMode> getPrivilege(String userId, List<String> orgIds, SignNodeDefine signNodeDef, Map<String, Object> variables, DataObjectModel dataObject) {
		List<PrivilegeItem> privilegeList = signNodeDef.getPrivilegeList();
		List<PrivilegeMode> privilegeModes = new ArrayList<PrivilegeMode>();
		// A missing or empty privilege list returns an empty, mutable list without building a
		// plugin session.
		if(BeanUtils.isEmpty(privilegeList)) {
			return privilegeModes;
		}
		// A single session serves the rule queries of all items.
		BpmUserCalcPluginSession pluginSession = bpmPluginSessionFactory.buildBpmUserCalcPluginSession(variables, dataObject);
		for(PrivilegeItem item : privilegeList) {
			// An item without user rules grants nothing.
			if(BeanUtils.isEmpty(item.getUserRuleList())) {
				continue;
			}
			List<BpmIdentity> bpmIdentities = UserAssignRuleQueryHelper.query(item.getUserRuleList(), pluginSession);
			// The loop breaks at the first matching identity, so one item adds its mode at most
			// once. Two items with the same mode can still add it twice until after runs.
			for(BpmIdentity bpmIdentity : bpmIdentities) {
				// Only identity types employee and org are checked; any other type is skipped.
				// orgIds is iterated only when an org identity is reached, so a null org list
				// fails only in that case.
				if(bpmIdentity.getType().equals("employee") && bpmIdentity.getId().equals(userId)) {
					privilegeModes.add(item.getPrivilegeMode());
					break;
				}
				else if(bpmIdentity.getType().equals("org") && containOrg(orgIds, bpmIdentity.getId())) {
					privilegeModes.add(item.getPrivilegeMode());
					break;
				}
			}
		}
		after(privilegeModes); //结果后处理
		return privilegeModes;
	}
	/**
	 * 判断当前用户是否属于某个指定组织id
	 * @param orgIds
	 * @param orgId
	 * @return
	 */
	private boolean containOrg(List<String> orgIds, String orgId) {
		// Linear scan with equals; an empty org list never matches.
		for(String orgId_ : orgIds) {
			if(orgId_.equals(orgId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 结果后处理。
	 * @param privilegeModes
	 */
	private void after(List<PrivilegeMode> privilegeModes) {
		boolean hasAll = false;
		// For example, a list holding ALL and two other modes becomes just [ALL]. A list without
		// ALL is left as it is, duplicates included.
		for(PrivilegeMode mode : privilegeModes) {
			if(mode.equals(PrivilegeMode.ALL)) {
				hasAll = true;
				break;
			}
		}
		if(hasAll) { //如果具有管理权限，则去掉其它的权限，只保留具有管理权限。
			// The list is cleared in place, so the caller's returned list is the one modified.
			privilegeModes.clear();
			privilegeModes.add(PrivilegeMode.ALL);
		}
	}
	
	@Override
	public void setPrivilege(String taskId, Integer loopCounter, String privilege) {
		// loopCounter selects the multi-instance iteration whose sign record gets the privilege.
		bpmTaskSignDomain.setPrivilege(taskId, loopCounter, privilege);
	}
	@Override
	public void setSignResult(String taskId, Integer loopCounter, String signResult) {
		// Same target record as setPrivilege. handleComplete in the completion service also writes
		// results through this domain method.
		bpmTaskSignDomain.setSignResult(taskId, loopCounter, signResult);		
	}
}

package com.lc.ibps.bpmn.api.service;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.constant.PrivilegeMode;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;

/**
 * 会签服务。
 *
 */
public interface SignService {

	/**
	 * 用户在会签节点上的特权。
	 *
	 * @param userId 用户ID
	 * @param orgIds 用户的组织ID
	 * @param signNodeDef 会签节点
	 * @param variables 变量
	 * @param dataObject 业务数据
	 * @return 特权
	 */
	List<PrivilegeMode> getPrivilege(String userId, List<String> orgIds, SignNodeDefine signNodeDef, Map<String, Object> variables, DataObjectModel dataObject);

	/**
	 * 设置会签子实例的签票模式。
	 *
	 * @param taskId 任务ID
	 * @param loopCounter 子实例序号
	 * @param privilege 签票模式
	 */
	void setPrivilege(String taskId, Integer loopCounter, String privilege);

	/**
	 * 设置会签子实例的签票结果。
	 *
	 * @param taskId 任务ID
	 * @param loopCounter 子实例序号
	 * @param signResult 签票结果
	 */
	void setSignResult(String taskId, Integer loopCounter, String signResult);

}

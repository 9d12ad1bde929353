/*
 * Defines the command passed along when starting a process and when completing a task. It carries
 * identifiers, business data, the acting and starting users, routing choices and captured request
 * context. It also carries mutable collections that are filled during one action: process
 * variables, transit variables, per-node identities and the gateways passed.
 */
package com.lc.ibps.bpmn.api.cmd;

import java.util.List;
import java.util.Map;

import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * 流程动作命令（启动流程、完成任务共用）。
 * <pre>
 * variables：流程变量，会传给引擎；
 * transitVars：只在本次动作中传递的临时变量，不进入引擎（如 bpmTask_、processInstance、bo_inst_）。
 * </pre>
 */
public interface ActionCmd {

	/** 流程实例ID（BPM） */
	String getInstId();

	String getBusinessKey();

	/** 业务数据（JSON） */
	String getBusData();

	/** 业务数据保存模式 */
	String getDataMode();

	String getCurUser();

	String getCurUserName();

	String getStartUser();

	String getStartUserName();

	String getTenantId();

	/** 目标节点 */
	String getDestination();

	/** 跳转方式 */
	String getJumpType();

	/** 指定节点执行人（JSON） */
	String getNodeUsers();

	String getFormOptions();

	Integer getVersion();

	String getOptIp();

	Map<String, String> getMDC();

	ServletRequestAttributes getServletRequestAttributes();

	/** 流程变量 */
	Map<String, Object> getVariables();

	Object getVariable(String name);

	void addVariable(String name, Object value);

	/** 临时变量 */
	Map<String, Object> getTransitVars();

	/**
	 * Overload of getTransitVars that returns a single transit variable by name instead of the
	 * whole map.
	 */
	Object getTransitVars(String name);

	void addTransitVars(String name, Object value);

	/** 业务对象实例（临时变量 bo_inst_），键为业务对象编码 */
	Map<String, DataObjectModel> getBoInstDataMap();

	/** 本次动作经过的网关节点 */
	List<IBpmNodeDefine> getGateways();

	void addGateway(IBpmNodeDefine gateway);

	/** 指定节点的执行人，键为节点ID */
	Map<String, List<BpmIdentity>> getBpmIdentities();

	/** 指定节点的执行人，没有返回null */
	List<BpmIdentity> getBpmIdentity(String nodeId);
}

/*
 * Holds the state of one process action and is extended by concrete commands. The constructor
 * snapshots the calling thread's servlet request attributes, its logging MDC map and the current
 * user, so the command still carries them after it leaves that thread. Plain fields are set
 * through setters. Variables, transit variables, gateways and per-node identities are mutable
 * collections that callers fill through add methods. Business object instances live inside the
 * transit variables under BO_INST rather than in a field of their own.
 */
package com.lc.ibps.bpmn.api.cmd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * 动作命令的基础实现。创建时记下当前线程的请求属性和日志 MDC，供异步执行时恢复；
 * 当前线程有用户时，命令的当前用户（ID、姓名）取自它。
 */
public abstract class BaseActionCmd implements ActionCmd {

	/** 临时变量：业务对象实例 */
	public static final String BO_INST = "bo_inst_";

	private String instId;
	private String businessKey;
	private String busData;
	private String dataMode;
	private String curUser;
	private String curUserName;
	private String startUser;
	private String startUserName;
	private String tenantId;
	private String destination;
	private String jumpType;
	private String nodeUsers;
	private String formOptions;
	private Integer version;
	private String optIp;
	/**
	 * Non-null after construction, since a null MDC copy becomes an empty map; setMDC can still
	 * set null.
	 */
	private Map<String, String> mdc;
	/**
	 * Null when the command is built outside a servlet request.
	 */
	private ServletRequestAttributes servletRequestAttributes;

	/**
	 * Insertion-ordered maps keep entries in the order added; the getters return these live maps,
	 * so a caller's changes apply directly to the command.
	 */
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();
	private Map<String, Object> transitVars = new LinkedHashMap<String, Object>();
	/**
	 * Gateways crossed in this action; addGateway keeps nulls and duplicates out.
	 */
	private List<IBpmNodeDefine> gateways = new ArrayList<IBpmNodeDefine>();
	/**
	 * Per-node executor lists keyed by node ID; a node's list is created on the first
	 * addBpmIdentity for it.
	 */
	private Map<String, List<BpmIdentity>> bpmIdentities = new LinkedHashMap<String, List<BpmIdentity>>();

	public BaseActionCmd() {
		// Only a ServletRequestAttributes holder is kept; with no request, or with another
		// RequestAttributes type, the field stays null.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			this.servletRequestAttributes = (ServletRequestAttributes) attributes;
		}
		// A copy is stored, so later MDC changes on this thread do not alter the command's map.
		Map<String, String> context = MDC.getCopyOfContextMap();
		this.mdc = context == null ? new HashMap<String, String>() : context;
		// A blank ID counts as no user; in that case curUser and curUserName stay null until the
		// setters fill them.
		String userId = ContextUtil.getCurrentUserId();
		if (StringUtil.isNotBlank(userId)) {
			this.curUser = userId;
			this.curUserName = ContextUtil.getCurrentUserFullName();
		}
	}

	@Override
	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	@Override
	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	@Override
	public String getBusData() {
		return busData;
	}

	public void setBusData(String busData) {
		this.busData = busData;
	}

	@Override
	public String getDataMode() {
		return dataMode;
	}

	public void setDataMode(String dataMode) {
		this.dataMode = dataMode;
	}

	@Override
	public String getCurUser() {
		return curUser;
	}

	public void setCurUser(String curUser) {
		this.curUser = curUser;
	}

	@Override
	public String getCurUserName() {
		return curUserName;
	}

	public void setCurUserName(String curUserName) {
		this.curUserName = curUserName;
	}

	@Override
	public String getStartUser() {
		return startUser;
	}

	public void setStartUser(String startUser) {
		this.startUser = startUser;
	}

	@Override
	public String getStartUserName() {
		return startUserName;
	}

	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	@Override
	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	@Override
	public String getNodeUsers() {
		return nodeUsers;
	}

	public void setNodeUsers(String nodeUsers) {
		this.nodeUsers = nodeUsers;
	}

	@Override
	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	@Override
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@Override
	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	@Override
	public Map<String, String> getMDC() {
		return mdc;
	}

	public void setMDC(Map<String, String> mdc) {
		this.mdc = mdc;
	}

	@Override
	public ServletRequestAttributes getServletRequestAttributes() {
		return servletRequestAttributes;
	}

	public void setServletRequestAttributes(ServletRequestAttributes servletRequestAttributes) {
		this.servletRequestAttributes = servletRequestAttributes;
	}

	@Override
	public Map<String, Object> getVariables() {
		return variables;
	}

	/**
	 * 替换流程变量（复制到新的可修改 Map）。
	 */
	public void setVariables(Map<String, Object> variables) {
		// A fresh map means the command never shares the caller's map, and null leaves the
		// variables empty. Example: passing {a=1} and then changing the caller's map still leaves
		// a=1 in the command.
		this.variables = new LinkedHashMap<String, Object>();
		if (variables != null) {
			this.variables.putAll(variables);
		}
	}

	@Override
	public Object getVariable(String name) {
		return variables.get(name);
	}

	@Override
	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	public void removeVariable(String name) {
		variables.remove(name);
	}

	public void cleanVariables() {
		variables.clear();
	}

	@Override
	public Map<String, Object> getTransitVars() {
		return transitVars;
	}

	/**
	 * Same replace-by-copy rule as setVariables; it also replaces any BO_INST entry, so business
	 * object instances not in the new map are dropped.
	 */
	public void setTransitVars(Map<String, Object> transitVars) {
		this.transitVars = new LinkedHashMap<String, Object>();
		if (transitVars != null) {
			this.transitVars.putAll(transitVars);
		}
	}

	@Override
	public Object getTransitVars(String name) {
		return transitVars.get(name);
	}

	@Override
	public void addTransitVars(String name, Object value) {
		transitVars.put(name, value);
	}

	public void removeTransitVars(String name) {
		transitVars.remove(name);
	}

	public void cleanTransitVars() {
		transitVars.clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, DataObjectModel> getBoInstDataMap() {
		// When BO_INST holds a Map, that stored map itself is returned, so additions through it
		// are kept; its entries are cast without checking their value types.
		Object obj = transitVars.get(BO_INST);
		if (obj instanceof Map) {
			return (Map<String, DataObjectModel>) obj;
		}
		// With no Map under BO_INST the result is a new empty map, and anything put into it is not
		// kept on the command.
		return new HashMap<String, DataObjectModel>();
	}

	/**
	 * 业务对象实例（键为业务对象编码），供脚本、跳转规则使用。
	 */
	public Map<String, Object> getBoInstMap() {
		// A copy of the business object map with values widened to Object; changes to it never
		// reach the command.
		return new HashMap<String, Object>(getBoInstDataMap());
	}

	@Override
	public List<IBpmNodeDefine> getGateways() {
		return gateways;
	}

	@Override
	public void addGateway(IBpmNodeDefine gateway) {
		// contains uses equals, so a node definition equal to one already added is skipped.
		if (gateway != null && !gateways.contains(gateway)) {
			gateways.add(gateway);
		}
	}

	@Override
	public Map<String, List<BpmIdentity>> getBpmIdentities() {
		return bpmIdentities;
	}

	@Override
	public List<BpmIdentity> getBpmIdentity(String nodeId) {
		// Null when no executor was added for the node.
		return bpmIdentities.get(nodeId);
	}

	/**
	 * 指定节点的执行人（追加）。
	 */
	public void addBpmIdentity(String nodeId, BpmIdentity bpmIdentity) {
		// Null identities are ignored, so a node only appears in the map once it has at least one
		// identity.
		if (bpmIdentity == null) {
			return;
		}
		List<BpmIdentity> list = bpmIdentities.get(nodeId);
		if (list == null) {
			list = new ArrayList<BpmIdentity>();
			bpmIdentities.put(nodeId, list);
		}
		// Duplicates are not filtered; adding the same identity twice lists it twice.
		list.add(bpmIdentity);
	}

	/**
	 * 指定节点的执行人（追加）。
	 */
	public void addBpmIdentity(String nodeId, Collection<? extends BpmIdentity> identities) {
		// A null collection is ignored, and null elements inside it are skipped by the
		// single-identity overload.
		if (identities == null) {
			return;
		}
		for (BpmIdentity identity : identities) {
			addBpmIdentity(nodeId, identity);
		}
	}

	public void cleanBpmIdentities() {
		bpmIdentities.clear();
	}
}

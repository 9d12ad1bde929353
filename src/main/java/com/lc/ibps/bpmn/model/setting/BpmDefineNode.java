/*
 * Carries one node's settings as submitted from the process designer, in a serializable bean with
 * no logic of its own. Structured parts are typed objects and lists: attributes, buttons, form,
 * user range, triggered flows, reminders and action settings. Rules for users, notification,
 * jumps, signing, privileges, conditions, service and message stay as JSON strings for later
 * parsing. The parent id ties a node to the embedded sub-process that contains it.
 * BpmDefineSetting keeps these nodes in a list and finds one by id.
 */
package com.lc.ibps.bpmn.model.setting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeUserRange;
import com.lc.ibps.bpmn.api.model.node.ITrigerFlow;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

/**
 * 流程设计器提交的节点设置
 */
public class BpmDefineNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 节点ID */
	private String id;
	/** 节点名称 */
	private String name;
	/** 节点类型 */
	private String nodeType;
	/** 所属内嵌子流程节点ID */
	private String parentId;
	/** 节点属性 */
	private List<Attribute> attributes = new ArrayList<Attribute>();
	/** 节点属性（原始） */
	private Map<String, Object> attributeMap = new LinkedHashMap<String, Object>();
	/** 按钮 */
	private List<Button> buttons;
	/** 节点表单 */
	private IForm form;
	/** 人员选择范围 */
	private IBpmNodeUserRange userRange;
	/** 触发流程 */
	private List<ITrigerFlow> trigerFlows;
	/** 催办 */
	private List<BpmTaskReminderPo> reminders;
	/** 事件策略 */
	private List<BpmDefineActionSettingPo> actionSettings;
	/** 脚本（脚本类型 -> 脚本） */
	private Map<String, String> scripts = new LinkedHashMap<String, String>();
	/** 人员规则 json */
	private String users;
	/** 通知 json */
	private String procNotify;
	/** 跳转规则 json */
	private String jumpRules;
	/** 会签规则 json */
	private String signRule;
	/** 会签特权 json */
	private String privileges;
	/** 分支条件 json */
	private String conditions;
	/** 服务节点设置 json */
	private String service;
	/** 消息节点设置 json */
	private String message;
	/** 外部子流程 */
	private BpmDefineCallActivity callActivity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Starts as an empty ArrayList, so a new node returns a non-null list; after
	 * setAttributes(null) the getter returns null.
	 */
	public List<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * Stores the given reference without copying, so later changes to the caller's list show up
	 * here.
	 */
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Raw attribute form kept next to the typed list; the LinkedHashMap default keeps keys in
	 * insertion order, and the getter returns the live map, so callers can add entries directly.
	 */
	public Map<String, Object> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map<String, Object> attributeMap) {
		this.attributeMap = attributeMap;
	}

	/**
	 * Buttons, triggered flows, reminders and action settings start as null, unlike attributes and
	 * scripts, so callers must check for null before iterating.
	 */
	public List<Button> getButtons() {
		return buttons;
	}

	public void setButtons(List<Button> buttons) {
		this.buttons = buttons;
	}

	public IForm getForm() {
		return form;
	}

	public void setForm(IForm form) {
		this.form = form;
	}

	public IBpmNodeUserRange getUserRange() {
		return userRange;
	}

	public void setUserRange(IBpmNodeUserRange userRange) {
		this.userRange = userRange;
	}

	public List<ITrigerFlow> getTrigerFlows() {
		return trigerFlows;
	}

	public void setTrigerFlows(List<ITrigerFlow> trigerFlows) {
		this.trigerFlows = trigerFlows;
	}

	public List<BpmTaskReminderPo> getReminders() {
		return reminders;
	}

	public void setReminders(List<BpmTaskReminderPo> reminders) {
		this.reminders = reminders;
	}

	public List<BpmDefineActionSettingPo> getActionSettings() {
		return actionSettings;
	}

	public void setActionSettings(List<BpmDefineActionSettingPo> actionSettings) {
		this.actionSettings = actionSettings;
	}

	/**
	 * Maps a script type to its script text; a second put with the same type replaces the first,
	 * and iteration follows insertion order.
	 */
	public Map<String, String> getScripts() {
		return scripts;
	}

	public void setScripts(Map<String, String> scripts) {
		this.scripts = scripts;
	}

	/**
	 * This and the string properties below hold JSON text exactly as received; none of them is
	 * parsed or validated in this class.
	 */
	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getProcNotify() {
		return procNotify;
	}

	public void setProcNotify(String procNotify) {
		this.procNotify = procNotify;
	}

	public String getJumpRules() {
		return jumpRules;
	}

	public void setJumpRules(String jumpRules) {
		this.jumpRules = jumpRules;
	}

	public String getSignRule() {
		return signRule;
	}

	public void setSignRule(String signRule) {
		this.signRule = signRule;
	}

	public String getPrivileges() {
		return privileges;
	}

	public void setPrivileges(String privileges) {
		this.privileges = privileges;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Null unless set, which is the usual case for nodes that do not call an external flow.
	 */
	public BpmDefineCallActivity getCallActivity() {
		return callActivity;
	}

	public void setCallActivity(BpmDefineCallActivity callActivity) {
		this.callActivity = callActivity;
	}
}

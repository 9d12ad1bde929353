/*
 * One rule for choosing users. It holds a name, a description, a batch number that defaults to 1,
 * and the list of user-calculation plugin contexts that produce the users.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * 人员分配规则：一组人员计算插件的上下文。
 */
public class UserAssignRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	/** 批次号 */
	private int groupNo = 1;
	/** 人员计算插件上下文 */
	private List<IBpmPluginContext> calcPluginContextList;

	/**
	 * Starts with an empty list so callers can add contexts without a null check.
	 */
	public UserAssignRule() {
		this.calcPluginContextList = new ArrayList<IBpmPluginContext>();
	}

	/**
	 * Keeps the list it is given as is, so a null argument leaves the list null, whereas the
	 * no-argument constructor creates an empty one.
	 */
	public UserAssignRule(String name, List<IBpmPluginContext> calcPluginContextList, int groupNo) {
		this.name = name;
		this.calcPluginContextList = calcPluginContextList;
		this.groupNo = groupNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Defaults to 1 when the no-argument constructor is used; the three-argument constructor takes
	 * the value as given.
	 */
	public int getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(int groupNo) {
		this.groupNo = groupNo;
	}

	public List<IBpmPluginContext> getCalcPluginContextList() {
		return calcPluginContextList;
	}

	public void setCalcPluginContextList(List<IBpmPluginContext> calcPluginContextList) {
		this.calcPluginContextList = calcPluginContextList;
	}

}

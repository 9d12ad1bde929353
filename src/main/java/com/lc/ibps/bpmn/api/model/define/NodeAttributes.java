/*
 * Settings attached to one node for one owning process, held as a bean whose fields start with
 * defaults. A node can keep several of these, told apart by parentDefKey. The default key local_
 * is the same value as BaseNodeDefine.LOCAL_KEY, which addNodeProperties also writes into a blank
 * key. The string-coded fields store whatever text they are given and are not checked against the
 * listed codes.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 节点属性（节点的 bpm:attributes，按父流程 key 区分）。
 */
public class NodeAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所属父流程 key，本地为 local_ */
	private String parentDefKey = "local_";
	/** 跳转类型：common、select、free */
	private String jumpType = "common";
	/** 隐藏路径 */
	private boolean hidePath = false;
	/** 按钮是否已初始化 */
	private boolean buttonInitialized = false;
	/** 前置处理器 */
	private String prevHandler;
	/** 后置处理器 */
	private String postHandler;
	/** 前置处理类型：script、setting */
	private String prevType;
	/** 后置处理类型：script、setting */
	private String postType;
	/** 前置事件策略（JSON） */
	private String prevActionSettingItems;
	/** 后置事件策略（JSON） */
	private String postActionSettingItems;
	/** 下一节点执行人选择方式 */
	private String nextNodeExecutor;
	/** 执行人为空时跳过 */
	private boolean skipExecutorEmpty = false;
	/** 允许发起人终止 */
	private Boolean allowPromoterStop = false;
	/** 允许连续驳回 */
	private Boolean continuousReject = false;
	/** 下拉框显示范围 Y/N */
	private String showSelectedUsers;
	/** 任意人员选择 Y/N */
	private String anyBodySelectedUsers;
	/** 单选人员 Y/N */
	private String singleSelectedUsers;
	/** 通知类型 */
	private String notifyType;
	/** 办理期限 */
	private String dueDate;
	/** 驳回返回方式 */
	private String backMode;
	/** 驳回方式 */
	private String rejectMode;

	public String getParentDefKey() {
		return parentDefKey;
	}

	/**
	 * Changing the key after this object has been added to a node does not repeat the node's
	 * replacement of an entry with the same key, so two entries can end up sharing one key.
	 */
	public void setParentDefKey(String parentDefKey) {
		this.parentDefKey = parentDefKey;
	}

	public String getJumpType() {
		return jumpType;
	}

	/**
	 * Any text is accepted; the default is "common".
	 */
	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public boolean isHidePath() {
		return hidePath;
	}

	public void setHidePath(boolean hidePath) {
		this.hidePath = hidePath;
	}

	public boolean isButtonInitialized() {
		return buttonInitialized;
	}

	/**
	 * This flag is only stored here and is not read anywhere in this class.
	 */
	public void setButtonInitialized(boolean buttonInitialized) {
		this.buttonInitialized = buttonInitialized;
	}

	public String getPrevHandler() {
		return prevHandler;
	}

	public void setPrevHandler(String prevHandler) {
		this.prevHandler = prevHandler;
	}

	public String getPostHandler() {
		return postHandler;
	}

	public void setPostHandler(String postHandler) {
		this.postHandler = postHandler;
	}

	public String getPrevType() {
		return prevType;
	}

	public void setPrevType(String prevType) {
		this.prevType = prevType;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getPrevActionSettingItems() {
		return prevActionSettingItems;
	}

	/**
	 * The JSON is kept as raw text and is neither parsed nor validated here.
	 */
	public void setPrevActionSettingItems(String prevActionSettingItems) {
		this.prevActionSettingItems = prevActionSettingItems;
	}

	public String getPostActionSettingItems() {
		return postActionSettingItems;
	}

	public void setPostActionSettingItems(String postActionSettingItems) {
		this.postActionSettingItems = postActionSettingItems;
	}

	public String getNextNodeExecutor() {
		return nextNodeExecutor;
	}

	/**
	 * Stored as given; no value is required or checked.
	 */
	public void setNextNodeExecutor(String nextNodeExecutor) {
		this.nextNodeExecutor = nextNodeExecutor;
	}

	public boolean isSkipExecutorEmpty() {
		return skipExecutorEmpty;
	}

	public void setSkipExecutorEmpty(boolean skipExecutorEmpty) {
		this.skipExecutorEmpty = skipExecutorEmpty;
	}

	/**
	 * This is a boxed Boolean, unlike skipExecutorEmpty. It starts as false, but after a null is
	 * set, unboxing the result throws NullPointerException.
	 */
	public Boolean getAllowPromoterStop() {
		return allowPromoterStop;
	}

	public void setAllowPromoterStop(Boolean allowPromoterStop) {
		this.allowPromoterStop = allowPromoterStop;
	}

	/**
	 * Like getAllowPromoterStop, this returns a Boolean that can become null through the setter.
	 */
	public Boolean getContinuousReject() {
		return continuousReject;
	}

	public void setContinuousReject(Boolean continuousReject) {
		this.continuousReject = continuousReject;
	}

	public String getShowSelectedUsers() {
		return showSelectedUsers;
	}

	/**
	 * The Y/N flags here are plain strings, so values other than "Y" or "N", and null, are stored
	 * unchanged.
	 */
	public void setShowSelectedUsers(String showSelectedUsers) {
		this.showSelectedUsers = showSelectedUsers;
	}

	public String getAnyBodySelectedUsers() {
		return anyBodySelectedUsers;
	}

	public void setAnyBodySelectedUsers(String anyBodySelectedUsers) {
		this.anyBodySelectedUsers = anyBodySelectedUsers;
	}

	public String getSingleSelectedUsers() {
		return singleSelectedUsers;
	}

	public void setSingleSelectedUsers(String singleSelectedUsers) {
		this.singleSelectedUsers = singleSelectedUsers;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getDueDate() {
		return dueDate;
	}

	/**
	 * The due date is held as text with no date parsing.
	 */
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getBackMode() {
		return backMode;
	}

	public void setBackMode(String backMode) {
		this.backMode = backMode;
	}

	public String getRejectMode() {
		return rejectMode;
	}

	public void setRejectMode(String rejectMode) {
		this.rejectMode = rejectMode;
	}


}

/*
 * Holds process-level settings as a bean whose fields start with defaults, and toList flattens
 * them into name/value Attribute pairs in a fixed order. toList reads each setting through its
 * getter and passes it to add. add drops null values and turns the rest into text with
 * String.valueOf. As a result, the boolean flags and allowRefCounts always produce an entry,
 * because primitives cannot be null. The string settings produce an entry only while non-null, so
 * subjectRule, status and testStatus appear by default, and the others appear once they are set.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.node.Attribute;

/**
 * 流程定义属性（流程级别的 bpm:attributes）。
 */
public class BpmDefineAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 实例标题规则 */
	private String subjectRule = "{title}";
	/** 描述 */
	private String description;
	/** 流程状态 */
	private String status = "draft";
	/** 测试状态：test、run */
	private String testStatus = "test";
	/** 第一个节点跳过 */
	private boolean skipFirstNode = false;
	/** 第一个节点选择执行人 */
	private boolean firstNodeUserAssign = false;
	/** 执行人与上一节点相同时跳过 */
	private boolean skipSameUser = false;
	/** 允许抄送 */
	private boolean allowCopyTo = false;
	/** 允许转办 */
	private boolean allowTransTo = false;
	/** 允许参考 */
	private boolean allowReference = false;
	/** 允许参考次数 */
	private int allowRefCounts = 5;
	/** 使用主表单 */
	private boolean useMainForm = false;
	/** 通知类型 */
	private String notifyType;
	/** 前置处理器 */
	private String prevHandler;
	/** 后置处理器 */
	private String postHandler;
	/** 是否签章 */
	private boolean signature = false;
	/** 签章类型 */
	private String signatureType;
	/** 签章节点 */
	private String signatureNode;
	/** 审批意见布局 */
	private String optionLayout;

	public String getSubjectRule() {
		return subjectRule;
	}

	public void setSubjectRule(String subjectRule) {
		this.subjectRule = subjectRule;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public boolean isSkipFirstNode() {
		return skipFirstNode;
	}

	public void setSkipFirstNode(boolean skipFirstNode) {
		this.skipFirstNode = skipFirstNode;
	}

	public boolean isFirstNodeUserAssign() {
		return firstNodeUserAssign;
	}

	public void setFirstNodeUserAssign(boolean firstNodeUserAssign) {
		this.firstNodeUserAssign = firstNodeUserAssign;
	}

	public boolean isSkipSameUser() {
		return skipSameUser;
	}

	public void setSkipSameUser(boolean skipSameUser) {
		this.skipSameUser = skipSameUser;
	}

	public boolean isAllowCopyTo() {
		return allowCopyTo;
	}

	public void setAllowCopyTo(boolean allowCopyTo) {
		this.allowCopyTo = allowCopyTo;
	}

	public boolean isAllowTransTo() {
		return allowTransTo;
	}

	public void setAllowTransTo(boolean allowTransTo) {
		this.allowTransTo = allowTransTo;
	}

	public boolean isAllowReference() {
		return allowReference;
	}

	public void setAllowReference(boolean allowReference) {
		this.allowReference = allowReference;
	}

	public int getAllowRefCounts() {
		return allowRefCounts;
	}

	public void setAllowRefCounts(int allowRefCounts) {
		this.allowRefCounts = allowRefCounts;
	}

	public boolean isUseMainForm() {
		return useMainForm;
	}

	public void setUseMainForm(boolean useMainForm) {
		this.useMainForm = useMainForm;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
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

	public boolean isSignature() {
		return signature;
	}

	public void setSignature(boolean signature) {
		this.signature = signature;
	}

	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(String signatureType) {
		this.signatureType = signatureType;
	}

	public String getSignatureNode() {
		return signatureNode;
	}

	public void setSignatureNode(String signatureNode) {
		this.signatureNode = signatureNode;
	}

	public String getOptionLayout() {
		return optionLayout;
	}

	public void setOptionLayout(String optionLayout) {
		this.optionLayout = optionLayout;
	}

	/**
	 * 转换成属性列表（name=字段名，value=字符串值），用于写入流程 XML 的 bpm:attributes。
	 */
	public List<Attribute> toList() {
		// A new list is built on each call, so a caller can change the result without touching
		// this object.
		List<Attribute> list = new ArrayList<Attribute>();
		// The order of these calls is the order of entries in the result, and a setting not named
		// here is left out of it.
		add(list, "subjectRule", getSubjectRule());
		add(list, "description", getDescription());
		add(list, "status", getStatus());
		add(list, "testStatus", getTestStatus());
		// A primitive flag is autoboxed and is never null, so it always gives an entry; for
		// example, skipFirstNode at its default gives name "skipFirstNode" with value "false".
		add(list, "skipFirstNode", isSkipFirstNode());
		add(list, "firstNodeUserAssign", isFirstNodeUserAssign());
		add(list, "skipSameUser", isSkipSameUser());
		add(list, "allowCopyTo", isAllowCopyTo());
		add(list, "allowTransTo", isAllowTransTo());
		add(list, "allowReference", isAllowReference());
		// At its default of 5, the count gives the value "5"; any int, including zero or a
		// negative number, is written as its decimal text.
		add(list, "allowRefCounts", getAllowRefCounts());
		add(list, "useMainForm", isUseMainForm());
		// notifyType has no default, so it is skipped until a non-null value is set.
		add(list, "notifyType", getNotifyType());
		add(list, "prevHandler", getPrevHandler());
		add(list, "postHandler", getPostHandler());
		add(list, "signature", isSignature());
		add(list, "signatureType", getSignatureType());
		add(list, "signatureNode", getSignatureNode());
		add(list, "optionLayout", getOptionLayout());
		return list;
	}

	/**
	 * Only null is filtered out, because String.valueOf on a null Object would otherwise write the
	 * text "null" as the value.
	 */
	private static void add(List<Attribute> list, String name, Object value) {
		if (value == null) {
			return;
		}
		// An empty string is kept and gives an entry with an empty value; boxed values use their
		// own toString, so true becomes "true".
		list.add(new Attribute(name, String.valueOf(value)));
	}

}

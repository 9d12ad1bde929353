package com.lc.ibps.bpmn.model.form;

import com.lc.ibps.bpmn.api.model.node.IExtForm;

/**
 * 带前置、后置处理器的表单（全局表单、节点表单）
 */
public class DefaultExtForm extends DefaultForm implements IExtForm {

	/**
	 * Fixed serial version. The handler names are plain strings, stored without validation or
	 * lookup.
	 */
	private static final long serialVersionUID = 1L;

	/** 前置处理器 */
	private String prevHandler;
	/** 后置处理器 */
	private String postHandler;

	@Override
	public String getPrevHandler() {
		return prevHandler;
	}

	@Override
	public void setPrevHandler(String prevHandler) {
		this.prevHandler = prevHandler;
	}

	@Override
	public String getPostHandler() {
		return postHandler;
	}

	@Override
	public void setPostHandler(String postHandler) {
		this.postHandler = postHandler;
	}
}

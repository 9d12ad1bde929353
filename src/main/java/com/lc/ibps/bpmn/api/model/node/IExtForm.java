/*
 * Adds a pair of settable handler names to a form, so the handlers can be filled in after the form
 * object exists.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.model.form.IForm;

/**
 * 流程全局表单：表单配置加上前置、后置处理器。
 */
public interface IExtForm extends IForm {

	String getPrevHandler();

	void setPrevHandler(String prevHandler);

	String getPostHandler();

	void setPostHandler(String postHandler);
}

/*
 * Read access to a stored process definition record that links designer XML to the engine's
 * definition and deployment IDs; the XML is the only field this interface can change.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 流程定义（BPM_DEFINE）。
 */
public interface IBpmDefine extends Serializable {

	String getId();

	String getDefId();

	String getDefKey();

	String getName();

	/** 引擎定义ID */
	String getBpmnDefId();

	/** 引擎部署ID */
	String getBpmnDeployId();

	/** 设计器定义XML */
	String getDefXml();

	void setDefXml(String defXml);

	String getParentDefId();

	/** 状态：draft、deploy、forbidden、suspend 等 */
	String getStatus();

	Integer getVersion();
}

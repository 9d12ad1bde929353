/*
 * Script task node that stores one Groovy script string; the constructor fixes the type to
 * SCRIPTTASK.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 脚本任务节点。
 */
public class ScriptNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** Groovy 脚本 */
	private String script;

	public ScriptNodeDefine() {
		setType(NodeType.SCRIPTTASK);
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}

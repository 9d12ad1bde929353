/*
 * Holds the six columns of one handover configuration row as plain fields with getters and
 * setters. The key and audit fields come from AbstractPo.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：用户数据交接 BPM_USER_DATA_HANDOVER 表对象
 * 表：IBPS_BPM_USER_DATA_HANDOVER
 * 列：TYPE_, TYPE_NAME_, QUERY_SQL_, UPDATE_SQL_, LOG_TEMPLATE_, ENABLE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmUserDataHandoverTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String type;
	protected String typeName;
	/**
	 * querySql and updateSql are stored as raw SQL text. This class neither parses nor runs them.
	 */
	protected String querySql;
	protected String updateSql;
	/**
	 * logTemplate is kept as text, and nothing here fills in or checks the template.
	 */
	protected String logTemplate;
	/**
	 * enable is a String, not a boolean, so its value is not checked here.
	 */
	protected String enable;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getQuerySql() {
		return querySql;
	}

	public void setQuerySql(String querySql) {
		this.querySql = querySql;
	}

	public String getUpdateSql() {
		return updateSql;
	}

	public void setUpdateSql(String updateSql) {
		this.updateSql = updateSql;
	}

	public String getLogTemplate() {
		return logTemplate;
	}

	public void setLogTemplate(String logTemplate) {
		this.logTemplate = logTemplate;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}
}

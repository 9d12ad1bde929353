// Stand-in for the platform BO module's saved sub-table row result (not part of this project).
package com.lc.ibps.base.bo.model;

import java.io.Serializable;

/**
 * 保存业务数据时一条子表数据的结果：动作（add/update/del）、主键与表名。
 */
public class SubDataVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String action;
	private String pk;
	private String tableName;

	public SubDataVo() {
	}

	public SubDataVo(String action, String pk, String tableName) {
		this.action = action;
		this.pk = pk;
		this.tableName = tableName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}

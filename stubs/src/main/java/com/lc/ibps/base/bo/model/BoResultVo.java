// Stand-in for the platform BO module's save result (not part of this project).
package com.lc.ibps.base.bo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存业务数据的结果：动作（add/update）、主表主键、表名与子表结果（不为 null）。
 */
public class BoResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String action;
	private String resultId;
	private String tableName;
	private List<SubDataVo> subDataList = new ArrayList<SubDataVo>();

	public BoResultVo() {
	}

	public BoResultVo(String action, String resultId, String tableName) {
		this.action = action;
		this.resultId = resultId;
		this.tableName = tableName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<SubDataVo> getSubDataList() {
		return subDataList;
	}

	public void setSubDataList(List<SubDataVo> subDataList) {
		this.subDataList = subDataList == null ? new ArrayList<SubDataVo>() : subDataList;
	}
}

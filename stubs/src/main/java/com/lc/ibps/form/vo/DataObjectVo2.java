// Stand-in for the platform form module's data object query (not part of this project).
package com.lc.ibps.form.vo;

import java.io.Serializable;

/**
 * 业务数据查询：业务主键、保存模式（instance/table）、业务对象编码与版本、扩展参数JSON。
 */
public class DataObjectVo2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bizId;
	private String saveMode;
	private String boCode;
	private Integer boVersion;
	private String extendMap;

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public Integer getBoVersion() {
		return boVersion;
	}

	public void setBoVersion(Integer boVersion) {
		this.boVersion = boVersion;
	}

	public String getExtendMap() {
		return extendMap;
	}

	public void setExtendMap(String extendMap) {
		this.extendMap = extendMap;
	}
}

// Stand-in for the platform BO module's "build a data object" request (not part of this project).
package com.lc.ibps.base.bo.persistence.vo;

import java.io.Serializable;

/**
 * 由业务对象编码、版本与 JSON 数据构建数据对象的请求。
 */
public class DataObjectVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String boCode;
	private Integer version;
	private String data;

	public DataObjectVo() {
	}

	public DataObjectVo(String boCode, Integer version, String data) {
		this.boCode = boCode;
		this.version = version;
		this.data = data;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}

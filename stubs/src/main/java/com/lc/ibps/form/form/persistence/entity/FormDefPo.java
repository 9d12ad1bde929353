// Stand-in for the platform form module's form definition entity (not part of this project); table IBPS_FORM_DEF in stubs-schema.sql.
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单定义：表单键、名称、绑定的业务对象、版本、是否主版本。
 */
public class FormDefPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	private String key;
	private String name;
	private String boCode;
	private Integer version;
	private String isMain;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}
}

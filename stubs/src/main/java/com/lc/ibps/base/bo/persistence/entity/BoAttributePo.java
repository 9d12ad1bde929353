// Stand-in for the platform BO module's attribute (field) definition (not part of this project).
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象属性（字段）定义。
 */
public class BoAttributePo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/** 属性编码（数据中的键） */
	private String code;
	/** 属性名称 */
	private String name;
	/** 数据类型 */
	private String dataType;

	public BoAttributePo() {
	}

	public BoAttributePo(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}

// Stand-in for the platform BO module's business-object definition (not part of this project).
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象定义：编码、版本、名称与主键属性。
 * 主键属性由 pkCode 给出（{@link #getPkAttr()}）；未设置时为 "id"。
 */
public class BoDefPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_PK_CODE = "id";

	/** 编码 */
	private String code;
	/** 名称 */
	private String name;
	/** 版本 */
	private Integer version;
	/** 主键属性编码 */
	private String pkCode;
	/** 是否主版本（Y/N） */
	private String isMain;

	public BoDefPo() {
	}

	public BoDefPo(String code, Integer version) {
		this.code = code;
		this.version = version;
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

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getPkCode() {
		return pkCode;
	}

	public void setPkCode(String pkCode) {
		this.pkCode = pkCode;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	/**
	 * 主键属性。
	 */
	public BoAttributePo getPkAttr() {
		return new BoAttributePo(pkCode == null || pkCode.trim().isEmpty() ? DEFAULT_PK_CODE : pkCode);
	}
}

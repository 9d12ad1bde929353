package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 流程绑定的业务对象定义。
 */
public class ProcBoDefine implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 业务对象编码 */
	private String key;
	private String name;
	private Integer version;
	/** 是否保存到表 */
	private boolean saveTable = false;
	/** 保存方式：table、instance */
	private String saveType;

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

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * This is false until set. saveType is a separate field and is not derived from this flag.
	 */
	public boolean isSaveTable() {
		return saveTable;
	}

	public void setSaveTable(boolean saveTable) {
		this.saveTable = saveTable;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

}

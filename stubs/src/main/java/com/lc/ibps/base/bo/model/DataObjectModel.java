// Stand-in for the platform BO module's business data object (not part of this project).
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 业务数据对象：一个业务对象定义（{@link #getBoDef()}）下的一条数据。
 * 数据以 Map 保存（主表字段，子表为其编码下的列表），{@link #getData()}/{@link #setData(String)} 以 JSON 读写。
 * {@link #setNewData(String)} 记录本次提交待合并的数据（由业务数据服务合并）。
 */
public class DataObjectModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 业务主键 */
	private String id;
	/** 业务对象定义 */
	private BoDefPo boDef;
	/** 业务对象别名（为空时用定义编码） */
	private String boName;
	/** 当前数据 */
	private Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
	/** 待合并的新数据（JSON） */
	private String newData;
	/** 保存模式：instance / table */
	private String saveMode;
	/** 操作模式：add / update */
	private String operationMode;
	private String curUserId;
	private String tenantId;
	private String optIp;
	private Integer pageVersion;
	private String formOptions;
	private boolean skipFormValidation;

	public DataObjectModel() {
	}

	public DataObjectModel(BoDefPo boDef, String data) {
		this.boDef = boDef;
		setData(data);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	/**
	 * 当前数据的 JSON。
	 */
	public String getData() {
		return JacksonUtil.toJsonString(dataMap);
	}

	/**
	 * 以 JSON 替换当前数据；空白时清空。
	 */
	public void setData(String data) {
		this.dataMap = JacksonUtil.toMap(data);
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap == null ? new LinkedHashMap<String, Object>() : dataMap;
	}

	/**
	 * 取字段值；key 可为以 "." 分隔的路径（子对象）。
	 */
	public Object get(String key) {
		if (key == null) {
			return null;
		}
		if (dataMap.containsKey(key)) {
			return dataMap.get(key);
		}
		Object current = dataMap;
		for (String part : key.split("\\.")) {
			if (!(current instanceof Map)) {
				return null;
			}
			current = ((Map<?, ?>) current).get(part);
		}
		return current;
	}

	public void set(String key, Object value) {
		dataMap.put(key, value);
	}

	/**
	 * 删除路径所指的字段：路径以 "." 分隔，可以业务对象编码/别名开头；途经列表时对每个元素删除。
	 */
	public void removeKeyAndValue(String path) {
		if (path == null || path.isEmpty()) {
			return;
		}
		String[] parts = path.split("\\.");
		int start = 0;
		if (parts.length > 1 && (parts[0].equals(boName) || (boDef != null && parts[0].equals(boDef.getCode())))
				&& !dataMap.containsKey(parts[0])) {
			start = 1;
		}
		remove(dataMap, parts, start);
	}

	private static void remove(Object node, String[] parts, int index) {
		if (node instanceof Collection) {
			for (Object item : (Collection<?>) node) {
				remove(item, parts, index);
			}
			return;
		}
		if (!(node instanceof Map)) {
			return;
		}
		Map<?, ?> map = (Map<?, ?>) node;
		if (index == parts.length - 1) {
			map.remove(parts[index]);
		} else {
			remove(map.get(parts[index]), parts, index + 1);
		}
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	public Integer getPageVersion() {
		return pageVersion;
	}

	public void setPageVersion(Integer pageVersion) {
		this.pageVersion = pageVersion;
	}

	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public boolean isSkipFormValidation() {
		return skipFormValidation;
	}

	public void setSkipFormValidation(boolean skipFormValidation) {
		this.skipFormValidation = skipFormValidation;
	}

	@Override
	public String toString() {
		return "DataObjectModel[" + (boDef == null ? null : boDef.getCode()) + ":" + id + "]";
	}
}

// Stand-in for the platform framework's persistent-object base class (not part of this project).
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 持久化对象基类：主键与公共列（租户、IP、创建人/时间、更新人/时间）。
 * 列名按约定为 ID_、TENANT_ID_、IP_、CREATE_BY_、CREATE_TIME_、UPDATE_BY_、UPDATE_TIME_。
 */
public abstract class AbstractPo<PK extends Serializable> implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected PK id;
	protected String tenantId;
	protected String ip;
	protected String createBy;
	protected Date createTime;
	protected String updateBy;
	protected Date updateTime;

	public PK getId() {
		return id;
	}

	public void setId(PK id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}

// Stand-in for the platform common module's rights definition entity (not part of this project); table IBPS_RIGHTS_DEF in stubs-schema.sql.
package com.lc.ibps.common.rights.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 权限定义：把权限（rightsId，如流程授权ID）授予某个实体（entityType/entityId；entityType "all" 为所有人）。
 * type 为权限键，如 RightsKey.BPM_AUTH。
 */
public class RightsDefPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	private String type;
	private String rightsId;
	private String rightsName;
	private String entityType;
	private String entityId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRightsId() {
		return rightsId;
	}

	public void setRightsId(String rightsId) {
		this.rightsId = rightsId;
	}

	public String getRightsName() {
		return rightsName;
	}

	public void setRightsName(String rightsName) {
		this.rightsName = rightsName;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}

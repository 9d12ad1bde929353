// Stand-in for the platform org module's party entity (not part of this project); rows of IBPS_PARTY_ENTITY / IBPS_PARTY_EMPLOYEE.
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

import com.lc.ibps.api.base.model.PartyEntity;

/**
 * 参与者实体：组织、岗位、角色、用户组或员工。
 */
public class PartyEntityPo implements PartyEntity, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String alias;
	private String partyType;
	private String parentId;

	public PartyEntityPo() {
	}

	public PartyEntityPo(String id, String name, String alias, String partyType) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.partyType = partyType;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ", name=" + name + ", partyType=" + partyType + "]";
	}
}

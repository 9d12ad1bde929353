// Stand-in for the platform org module's 角色 entity (not part of this project).
package com.lc.ibps.org.party.persistence.entity;

/**
 * 角色。
 */
public class DefaultPartyRolePo extends PartyEntityPo {

	private static final long serialVersionUID = 1L;

	public DefaultPartyRolePo() {
	}

	public DefaultPartyRolePo(String id, String name, String alias) {
		super(id, name, alias, "role");
	}
}

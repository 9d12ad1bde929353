// Stand-in for the platform org module's 组织 entity (not part of this project).
package com.lc.ibps.org.party.persistence.entity;

/**
 * 组织。
 */
public class PartyOrgPo extends PartyEntityPo {

	private static final long serialVersionUID = 1L;

	public PartyOrgPo() {
	}

	public PartyOrgPo(String id, String name, String alias) {
		super(id, name, alias, "org");
	}
}

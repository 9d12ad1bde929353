// Stand-in for the platform org module's user group entity (not part of this project).
package com.lc.ibps.org.party.persistence.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户组及其成员。
 */
public class PartyGroupPo extends PartyEntityPo {

	private static final long serialVersionUID = 1L;

	private List<PartyUserGroupPo> partyUserGroupPoList = new ArrayList<PartyUserGroupPo>();

	public PartyGroupPo() {
	}

	public PartyGroupPo(String id, String name, String alias) {
		super(id, name, alias, "group");
	}

	public List<PartyUserGroupPo> getPartyUserGroupPoList() {
		return partyUserGroupPoList;
	}

	public void setPartyUserGroupPoList(List<PartyUserGroupPo> partyUserGroupPoList) {
		this.partyUserGroupPoList = partyUserGroupPoList;
	}
}

// Stand-in for the platform org module's group membership entity (not part of this project).
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

/**
 * 用户组成员。
 */
public class PartyUserGroupPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String userId;

	public PartyUserGroupPo() {
	}

	public PartyUserGroupPo(String groupId, String userId) {
		this.groupId = groupId;
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

// Stand-in for the platform API's party entity model (not part of this project).
package com.lc.ibps.api.base.model;

/**
 * 参与者实体（组织、岗位、角色、用户组等）。
 */
public interface PartyEntity {

	String getId();

	String getName();

	String getPartyType();

}

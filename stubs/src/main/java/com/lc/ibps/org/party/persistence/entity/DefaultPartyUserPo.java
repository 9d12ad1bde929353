// Stand-in for the platform org module's default user model (not part of this project); rows of IBPS_PARTY_EMPLOYEE.
package com.lc.ibps.org.party.persistence.entity;

/**
 * 参与者展开得到的用户：getId() 与 getUserId() 都是用户ID。
 */
public class DefaultPartyUserPo extends PartyUserPo {

	private static final long serialVersionUID = 1L;

}

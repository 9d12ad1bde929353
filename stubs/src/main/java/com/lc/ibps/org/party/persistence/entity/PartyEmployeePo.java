// Stand-in for the platform org module's employee entity (not part of this project).
package com.lc.ibps.org.party.persistence.entity;

/**
 * 员工：表字段加上所属岗位（逗号分隔的岗位ID）、主岗位和主组织。
 */
public class PartyEmployeePo extends PartyEmployeeTbl {

	private static final long serialVersionUID = 1L;

	private String positions;
	private String mainPositionId;
	private String mainOrgId;

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}

	public String getMainPositionId() {
		return mainPositionId;
	}

	public void setMainPositionId(String mainPositionId) {
		this.mainPositionId = mainPositionId;
	}

	public String getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(String mainOrgId) {
		this.mainOrgId = mainOrgId;
	}
}

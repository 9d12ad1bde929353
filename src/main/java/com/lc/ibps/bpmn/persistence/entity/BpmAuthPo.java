/*
 * Carries two child lists alongside the IBPS_BPM_AUTH row, and both stay null until set.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.common.rights.persistence.entity.RightsDefPo;
import java.util.List;

/**
 * <pre>
 * 描述：流程授权 IBPS_BPM_AUTH 实体对象
 * </pre>
 */
public class BpmAuthPo extends BpmAuthTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Despite the names, rightsDefList holds BpmAuthDefPo rows and rightsOwnerList holds
	 * RightsDefPo rows from the common rights package.
	 */
	private List<BpmAuthDefPo> rightsDefList;
	private List<RightsDefPo> rightsOwnerList;

	public BpmAuthPo() {
		super();
	}

	public List<BpmAuthDefPo> getRightsDefList() {
		return rightsDefList;
	}

	public void setRightsDefList(List<BpmAuthDefPo> rightsDefList) {
		this.rightsDefList = rightsDefList;
	}

	public List<RightsDefPo> getRightsOwnerList() {
		return rightsOwnerList;
	}

	public void setRightsOwnerList(List<RightsDefPo> rightsOwnerList) {
		this.rightsOwnerList = rightsOwnerList;
	}
}

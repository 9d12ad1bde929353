// Stand-in for the platform org module's merged transfer request (not part of this project).
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次请求同时查询：用户组成员、参与者（组织/岗位/角色）的用户、组织负责人。
 */
public class PartyTransferRequestVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> groupIds = new ArrayList<String>();
	private List<PartyVo> partys = new ArrayList<PartyVo>();
	private List<String> orgManagerIds = new ArrayList<String>();

	public PartyTransferRequestVo() {
	}

	public PartyTransferRequestVo(List<String> groupIds, List<PartyVo> partys, List<String> orgManagerIds) {
		this.groupIds = groupIds;
		this.partys = partys;
		this.orgManagerIds = orgManagerIds;
	}

	public List<String> getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(List<String> groupIds) {
		this.groupIds = groupIds;
	}

	public List<PartyVo> getPartys() {
		return partys;
	}

	public void setPartys(List<PartyVo> partys) {
		this.partys = partys;
	}

	public List<String> getOrgManagerIds() {
		return orgManagerIds;
	}

	public void setOrgManagerIds(List<String> orgManagerIds) {
		this.orgManagerIds = orgManagerIds;
	}
}

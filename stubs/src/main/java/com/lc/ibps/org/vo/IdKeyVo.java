// Stand-in for the platform org module's id list request (not part of this project).
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ID列表请求，可带参与者类型。
 */
public class IdKeyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> ids = new ArrayList<String>();
	private String partyType;

	public IdKeyVo() {
	}

	public IdKeyVo(List<String> ids) {
		this.ids = ids;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}
}

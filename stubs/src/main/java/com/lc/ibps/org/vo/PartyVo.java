// Stand-in for the platform org module's party reference (not part of this project).
package com.lc.ibps.org.vo;

import java.io.Serializable;

/**
 * 参与者引用：类型（org、position、role、group、employee……）和ID。
 */
public class PartyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String id;

	public PartyVo() {
	}

	public PartyVo(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** 结果Map的键：id:type */
	public String getKey() {
		return id + ":" + type;
	}
}

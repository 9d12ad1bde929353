// Stand-in for the platform form module's copy-permission request (not part of this project).
package com.lc.ibps.form.form.persistence.vo;

import java.io.Serializable;

/**
 * 把一个流程键的表单权限复制到另一个流程键。
 */
public class BpmFormPermissionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String oldFlowKey;
	private String newFlowKey;

	public BpmFormPermissionVo() {
	}

	public BpmFormPermissionVo(String oldFlowKey, String newFlowKey) {
		this.oldFlowKey = oldFlowKey;
		this.newFlowKey = newFlowKey;
	}

	public String getOldFlowKey() {
		return oldFlowKey;
	}

	public void setOldFlowKey(String oldFlowKey) {
		this.oldFlowKey = oldFlowKey;
	}

	public String getNewFlowKey() {
		return newFlowKey;
	}

	public void setNewFlowKey(String newFlowKey) {
		this.newFlowKey = newFlowKey;
	}
}

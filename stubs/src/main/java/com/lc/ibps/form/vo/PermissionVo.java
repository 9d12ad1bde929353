// Stand-in for the platform form module's permission request (not part of this project).
package com.lc.ibps.form.vo;

import java.io.Serializable;

/**
 * 流程表单权限请求，内容为JSON（flowKey、parentFlowKey、nodeId、rightsScope，保存时另有 permission）。
 */
public class PermissionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String permission;

	public PermissionVo() {
	}

	public PermissionVo(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}

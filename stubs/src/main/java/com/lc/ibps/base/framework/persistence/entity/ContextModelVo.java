// Stand-in for the platform framework's context snapshot (not part of this project).
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lc.ibps.api.base.model.User;

/**
 * 当前线程上下文的只读快照（用户、组织、岗位、角色、租户、令牌、系统），交给工作线程使用。
 */
public class ContextModelVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final User user;
	private final String userId;
	private final String account;
	private final String orgId;
	private final String positionId;
	private final List<?> roles;
	private final String tenantId;
	private final String accessToken;
	private final String systemId;

	public ContextModelVo(User user, String userId, String account, String orgId, String positionId,
			List<?> roles, String tenantId, String accessToken, String systemId) {
		this.user = user;
		this.userId = userId;
		this.account = account;
		this.orgId = orgId;
		this.positionId = positionId;
		this.roles = roles == null ? null : Collections.unmodifiableList(new ArrayList<Object>(roles));
		this.tenantId = tenantId;
		this.accessToken = accessToken;
		this.systemId = systemId;
	}

	public User getUser() {
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public String getAccount() {
		return account;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getPositionId() {
		return positionId;
	}

	public List<?> getRoles() {
		return roles;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSystemId() {
		return systemId;
	}

	@Override
	public String toString() {
		return "ContextModelVo[userId=" + userId + ", tenantId=" + tenantId + "]";
	}

}

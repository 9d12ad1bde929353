// Stand-in for the platform org module's default user model (not part of this project); rows of IBPS_PARTY_EMPLOYEE.
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

import com.lc.ibps.api.base.model.User;

/**
 * 参与者展开得到的用户：getId() 与 getUserId() 都是用户ID。
 */
public class DefaultPartyUserPo implements User, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	private String fullname;
	private String status;
	private boolean superUser;
	private String email;
	private String mobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getUserId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public boolean isSuper() {
		return superUser;
	}

	public void setSuper(boolean superUser) {
		this.superUser = superUser;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public String toString() {
		return "DefaultPartyUserPo[id=" + id + ", account=" + account + ", fullname=" + fullname + ", status=" + status + "]";
	}
}

// Stand-in for the platform org module's employee table object (not part of this project); table IBPS_PARTY_EMPLOYEE in stubs-schema.sql.
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

/**
 * 员工表对象：账号、姓名、状态、联系方式。
 */
public class PartyEmployeeTbl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	private String name;
	private String status;
	private String email;
	private String mobile;
	private String wcAccount;
	private String ddAccount;
	private String photo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getWcAccount() {
		return wcAccount;
	}

	public void setWcAccount(String wcAccount) {
		this.wcAccount = wcAccount;
	}

	public String getDdAccount() {
		return ddAccount;
	}

	public void setDdAccount(String ddAccount) {
		this.ddAccount = ddAccount;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}

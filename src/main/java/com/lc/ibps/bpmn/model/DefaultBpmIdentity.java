/*
 * Holds one participant identity: an id and a type, plus a name and contact accounts. Two
 * identities count as equal by id and type alone. The three-argument constructor derives the group
 * type and the user type source from the type, and getIdentityByUserId fills the contact fields
 * from the employee record.
 */
package com.lc.ibps.bpmn.model;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;

/**
 * 流程人员身份的默认实现
 */
public class DefaultBpmIdentity implements BpmIdentity {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private String groupType;
	private String userTypeSource;
	private String mobile;
	private String email;
	private String ddAccount;
	private String wcAccount;

	public DefaultBpmIdentity() {
	}

	/**
	 * An employee type sets the user type source only and leaves the group type null; any other
	 * type t sets both the group type and the user type source to t.
	 */
	public DefaultBpmIdentity(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
		if (TYPE_EMPLOYEE.equals(type)) {
			this.userTypeSource = TYPE_EMPLOYEE;
		} else {
			this.groupType = type;
			this.userTypeSource = type;
		}
	}

	/**
	 * 根据用户ID构建用户身份（姓名、手机、邮箱取自员工信息）
	 */
	public static BpmIdentity getIdentityByUserId(String userId) {
		// A blank id returns an employee identity with no name. With an unknown employee the name
		// and contacts stay null. The DingTalk account is never filled here.
		DefaultBpmIdentity identity = new DefaultBpmIdentity(userId, null, TYPE_EMPLOYEE);
		if (StringUtil.isBlank(userId)) {
			return identity;
		}
		PartyEmployeePo employee = PartyUtil.getEmployee(userId);
		if (employee != null) {
			identity.setName(employee.getName());
			identity.setMobile(employee.getMobile());
			identity.setEmail(employee.getEmail());
			identity.setWcAccount(employee.getWcAccount());
		}
		return identity;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getGroupType() {
		return groupType;
	}

	@Override
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	@Override
	public String getUserTypeSource() {
		return userTypeSource;
	}

	@Override
	public void setUserTypeSource(String userTypeSource) {
		this.userTypeSource = userTypeSource;
	}

	@Override
	public String getMobile() {
		return mobile;
	}

	@Override
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getDdAccount() {
		return ddAccount;
	}

	@Override
	public void setDdAccount(String ddAccount) {
		this.ddAccount = ddAccount;
	}

	@Override
	public String getWcAccount() {
		return wcAccount;
	}

	@Override
	public void setWcAccount(String wcAccount) {
		this.wcAccount = wcAccount;
	}

	@Override
	public int hashCode() {
		// Hashes "id|type", with a null written as "null", so the hash agrees with equals, which
		// compares the same two fields.
		return (String.valueOf(id) + "|" + String.valueOf(type)).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any BpmIdentity is compared through its getters, and the name and contacts are ignored,
		// so identities with the same id and type collapse into one in sets.
		if (!(obj instanceof BpmIdentity)) {
			return false;
		}
		BpmIdentity other = (BpmIdentity) obj;
		return java.util.Objects.equals(id, other.getId()) && java.util.Objects.equals(type, other.getType());
	}

	@Override
	public String toString() {
		return "DefaultBpmIdentity[id=" + id + ", name=" + name + ", type=" + type + "]";
	}
}

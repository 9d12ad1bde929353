/*
 * Turns a mixed list of user and group identities into a list of distinct users. User entries are
 * kept as they are, group entries are expanded through PartyUtil, and duplicates are dropped by ID
 * with the first one kept, in first-seen order. Missing contact details are then filled in one
 * batch lookup. extractUser flattens that result into string maps keyed by EmployeeVar.
 */
package com.lc.ibps.bpmn.api.identity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.common.constant.EmployeeVar;

/**
 * 身份展开的默认实现：用户身份原样保留，组（组织、岗位、角色、组等）通过组织服务展开成其下的用户；
 * 按用户ID 去重，并补上用户的姓名、手机、邮箱、微信、钉钉账号。
 */
@Service
public class DefaultBpmIdentityExtractService implements BpmIdentityExtractService {

	@Override
	public List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> bpmIdentities) {
		Map<String, BpmIdentity> users = new LinkedHashMap<String, BpmIdentity>();
		// A null input gives an empty mutable list and triggers no party lookup.
		if (bpmIdentities == null) {
			return new ArrayList<BpmIdentity>();
		}
		for (BpmIdentity identity : bpmIdentities) {
			// Entries without an ID are skipped because the ID is the key used for removing
			// duplicates.
			if (identity == null || identity.getId() == null) {
				continue;
			}
			if (isUser(identity)) {
				// The first identity with an ID wins, so a later duplicate, or the same user
				// reached through a group, does not replace it.
				if (!users.containsKey(identity.getId())) {
					users.put(identity.getId(), identity);
				}
				continue;
			}
			// The group type takes precedence, and the identity type is used only when the group
			// type is null.
			String groupType = identity.getGroupType() != null ? identity.getGroupType() : identity.getType();
			for (String userId : PartyUtil.findUserIdsByParty(groupType, identity.getId())) {
				if (!users.containsKey(userId)) {
					// Expanded users start with only an ID, and userTypeSource records the group
					// type they came from. For [user U1, org O with U1 and U2], the result is U1
					// (the original object) and a new U2.
					DefaultBpmIdentity user = new DefaultBpmIdentity(userId, null, BpmIdentity.TYPE_EMPLOYEE);
					user.setUserTypeSource(groupType);
					users.put(userId, user);
				}
			}
		}
		fillAttributes(users);
		return new ArrayList<BpmIdentity>(users.values());
	}

	@Override
	public List<Map<String, String>> extractUser(List<BpmIdentity> bpmIdentities) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (BpmIdentity user : extractBpmIdentity(bpmIdentities)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(EmployeeVar.ID.getKey(), user.getId());
			// The type is always written as the employee constant, even for an identity whose own
			// type is "user".
			map.put(EmployeeVar.TYPE.getKey(), BpmIdentity.TYPE_EMPLOYEE);
			map.put(EmployeeVar.NAME.getKey(), user.getName());
			map.put(EmployeeVar.MOBILE.getKey(), user.getMobile());
			map.put(EmployeeVar.MAIL.getKey(), user.getEmail());
			// The email is stored under both the EmployeeVar.MAIL key and a literal "email" key.
			map.put("email", user.getEmail());
			map.put(EmployeeVar.WECHAT.getKey(), user.getWcAccount());
			map.put(EmployeeVar.DING_TALK.getKey(), user.getDdAccount());
			list.add(map);
		}
		return list;
	}

	private static boolean isUser(BpmIdentity identity) {
		// Both the employee type constant and the plain string "user" count as a user, so neither
		// is expanded.
		return BpmIdentity.TYPE_EMPLOYEE.equals(identity.getType()) || "user".equals(identity.getType());
	}

	/**
	 * 补上缺少姓名等信息的用户属性。
	 */
	private static void fillAttributes(Map<String, BpmIdentity> users) {
		List<String> ids = new ArrayList<String>();
		for (BpmIdentity user : users.values()) {
			// A user is looked up only if the name, mobile or email is missing; a missing WeChat
			// or DingTalk account alone does not trigger a lookup.
			if (user.getName() == null || user.getMobile() == null || user.getEmail() == null) {
				ids.add(user.getId());
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		// One batch call covers all incomplete users instead of one call per user.
		Map<String, Map<String, String>> attrs = PartyUtil.transferWithAttrByIds(ids);
		for (String id : ids) {
			Map<String, String> attr = attrs.get(id);
			// IDs absent from the lookup result keep their missing fields.
			if (attr == null) {
				continue;
			}
			BpmIdentity user = users.get(id);
			// Only null fields are filled, so values already on the identity are never
			// overwritten.
			if (user.getName() == null) {
				user.setName(attr.get(EmployeeVar.NAME.getKey()));
			}
			if (user.getMobile() == null) {
				user.setMobile(attr.get(EmployeeVar.MOBILE.getKey()));
			}
			if (user.getEmail() == null) {
				user.setEmail(attr.get(EmployeeVar.MAIL.getKey()));
			}
			if (user.getWcAccount() == null) {
				user.setWcAccount(attr.get(EmployeeVar.WECHAT.getKey()));
			}
			if (user.getDdAccount() == null) {
				user.setDdAccount(attr.get(EmployeeVar.DING_TALK.getKey()));
			}
		}
	}
}

/*
 * Looks up users, employees and party entities through the org service beans, and unwraps each
 * APIResult with data(). Blank ids give null, and empty id lists give empty collections without
 * any service call. Name lookups try the party entity service first and fall back to the employee
 * service for ids it did not return. User ids under an org or other party come from the user
 * service, and then feed an employee batch lookup.
 */
package com.lc.ibps.bpmn.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.IdKeyVo;
import com.lc.ibps.org.vo.PartyVo;

/**
 * 组织人员工具：经组织服务查询用户、员工、参与者实体。
 */
public class PartyUtil {

	/** 参与者类型：用户（员工） */
	public static final String PARTY_USER = "employee";

	private PartyUtil() {
	}

	/**
	 * A null or unsuccessful result becomes null, so every caller null-checks, and the failure
	 * details are dropped.
	 */
	private static <T> T data(APIResult<T> result) {
		if (result == null || !result.isSuccess()) {
			return null;
		}
		return result.getData();
	}

	/**
	 * The bean is fetched from the application context on each call, not held in a field.
	 */
	private static IPartyUserService userService() {
		return AppUtil.getBean(IPartyUserService.class);
	}

	private static IPartyEmployeeService employeeService() {
		return AppUtil.getBean(IPartyEmployeeService.class);
	}

	private static IPartyEntityService entityService() {
		return AppUtil.getBean(IPartyEntityService.class);
	}

	/**
	 * 参与者 json 串，如 {"id":"1","type":"employee"}
	 */
	public static String getPartyStr(String id, String type) {
		return StringUtil.build("{\"id\":\"", id, "\",\"type\":\"", type, "\"}");
	}

	public static PartyUserPo getUser(String userId) {
		if (StringUtil.isBlank(userId)) {
			return null;
		}
		return data(userService().get(userId));
	}

	public static PartyEmployeePo getEmployee(String employeeId) {
		if (StringUtil.isBlank(employeeId)) {
			return null;
		}
		return data(employeeService().get(employeeId));
	}

	/**
	 * 参与者实体（任意类型）
	 */
	public static PartyEntityPo get(String id) {
		if (StringUtil.isBlank(id)) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		// Queries a one-id batch; the result is null when the service did not return this id.
		return findByIds(ids).get(id);
	}

	/**
	 * 指定类型参与者的名称
	 */
	public static String get(String partyType, String id) {
		if (StringUtil.isBlank(id)) {
			return null;
		}
		// For the employee type the employee name is tried first, then the party entity; other
		// types only use the entity.
		if (PARTY_USER.equals(partyType)) {
			PartyEmployeePo employee = getEmployee(id);
			if (employee != null) {
				return employee.getName();
			}
		}
		PartyEntityPo entity = get(id);
		return entity == null ? null : entity.getName();
	}

	/**
	 * 参与者实体：id -> 实体
	 */
	public static Map<String, PartyEntityPo> findByIds(List<String> ids) {
		// Entries follow the service's response order, not the order of ids, and are keyed by the
		// returned id.
		Map<String, PartyEntityPo> map = new LinkedHashMap<String, PartyEntityPo>();
		if (BeanUtils.isEmpty(ids)) {
			return map;
		}
		List<PartyEntityPo> list = data(entityService().findByIds(new IdKeyVo(ids)));
		if (BeanUtils.isNotEmpty(list)) {
			for (PartyEntityPo po : list) {
				map.put(po.getId(), po);
			}
		}
		return map;
	}

	/**
	 * 参与者名称：id -> 名称
	 */
	public static Map<String, String> findNamesByIds(List<String> ids) {
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (Map.Entry<String, PartyEntityPo> entry : findByIds(ids).entrySet()) {
			names.put(entry.getKey(), entry.getValue().getName());
		}
		// 员工不一定在参与者实体中，补充员工姓名
		List<String> missing = new ArrayList<String>();
		// Ids the entity service did not return are looked up as employees in one batch. Example:
		// ids [a,b] where only a is an entity gives missing [b].
		if (BeanUtils.isNotEmpty(ids)) {
			for (String id : ids) {
				if (!names.containsKey(id)) {
					missing.add(id);
				}
			}
		}
		if (!missing.isEmpty()) {
			List<PartyEmployeePo> employees = data(employeeService().findByIds(new IdKeyVo(missing)));
			if (BeanUtils.isNotEmpty(employees)) {
				for (PartyEmployeePo employee : employees) {
					names.put(employee.getId(), employee.getName());
				}
			}
		}
		return names;
	}

	/**
	 * 以逗号分隔的参与者名称
	 */
	public static String findNamesStringByIds(List<String> ids) {
		// Names follow the order of ids, skipping blank or unknown ones, and a repeated id repeats
		// its name. Example: [a,b,a] with a->"Li" and b unknown gives "Li,Li".
		Map<String, String> names = findNamesByIds(ids);
		StringBuilder sb = new StringBuilder();
		if (BeanUtils.isEmpty(ids)) {
			return "";
		}
		for (String id : ids) {
			String name = names.get(id);
			if (StringUtil.isBlank(name)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	/**
	 * 员工属性：id -> {id,name,mobile,email,...}
	 */
	public static Map<String, Map<String, String>> transferWithAttrByIds(List<String> ids) {
		if (BeanUtils.isEmpty(ids)) {
			return new HashMap<String, Map<String, String>>();
		}
		// A null data result becomes a new, empty HashMap, so callers get a map rather than null.
		Map<String, Map<String, String>> map = data(employeeService().transferWithAttr(new IdKeyVo(ids)));
		return map == null ? new HashMap<String, Map<String, String>>() : map;
	}

	/**
	 * 组织下的员工
	 */
	public static List<PartyEmployeePo> findActiveEmployeeByOrgIds(List<String> orgIds) {
		if (BeanUtils.isEmpty(orgIds)) {
			// Empty input gives an immutable empty list, but a null service result below gives a
			// mutable ArrayList; adding to the result only works in the latter case.
			return Collections.emptyList();
		}
		// The LinkedHashSet drops user ids shared by several orgs and keeps them in first-seen
		// order before the single employee query.
		Set<String> userIds = new LinkedHashSet<String>();
		for (String orgId : orgIds) {
			userIds.addAll(findUserIdsByParty("org", orgId));
		}
		if (userIds.isEmpty()) {
			return Collections.emptyList();
		}
		List<PartyEmployeePo> list = data(employeeService().findByIds(new IdKeyVo(new ArrayList<String>(userIds))));
		return list == null ? new ArrayList<PartyEmployeePo>() : list;
	}

	/**
	 * 参与者（组织、岗位、角色、组等）下的用户ID
	 */
	public static List<String> findUserIdsByParty(String partyType, String partyId) {
		List<String> userIds = new ArrayList<String>();
		if (StringUtil.isBlank(partyId)) {
			return userIds;
		}
		// For the employee type the party id is itself the user id, so no service call is made.
		if (PARTY_USER.equals(partyType)) {
			userIds.add(partyId);
			return userIds;
		}
		List<PartyVo> partys = new ArrayList<PartyVo>();
		partys.add(new PartyVo(partyType, partyId));
		// Sends a single party and merges every list in the returned map, skipping null lists and
		// repeated user ids.
		Map<String, List<DefaultPartyUserPo>> map = data(userService().findByPartys(partys));
		if (BeanUtils.isEmpty(map)) {
			return userIds;
		}
		for (List<DefaultPartyUserPo> users : map.values()) {
			if (users == null) {
				continue;
			}
			for (DefaultPartyUserPo user : users) {
				if (!userIds.contains(user.getId())) {
					userIds.add(user.getId());
				}
			}
		}
		return userIds;
	}

	/**
	 * 参与者实体转换为组ID
	 */
	public static List<String> partyToGroupId(List<PartyEntity> partyEntities) {
		List<String> ids = new ArrayList<String>();
		if (BeanUtils.isEmpty(partyEntities)) {
			return ids;
		}
		for (PartyEntity entity : partyEntities) {
			// Null entities and blank ids are skipped, and the first occurrence of each id keeps
			// its place.
			if (entity != null && StringUtil.isNotBlank(entity.getId()) && !ids.contains(entity.getId())) {
				ids.add(entity.getId());
			}
		}
		return ids;
	}
}

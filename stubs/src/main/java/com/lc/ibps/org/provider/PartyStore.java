// Stand-in for the platform org module's data access (not part of this project): reads the org tables of stubs-schema.sql.
package com.lc.ibps.org.provider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserGroupPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

/**
 * 组织数据：员工（IBPS_PARTY_EMPLOYEE）、组织/岗位/角色/用户组（IBPS_PARTY_ENTITY）、
 * 成员关系（IBPS_PARTY_REL）、组织负责人（IBPS_PARTY_ORG_MANAGER）。
 */
@Component
public class PartyStore {

	public static final String EMPLOYEE = "employee";
	public static final String ORG = "org";
	public static final String POSITION = "position";
	public static final String ROLE = "role";
	public static final String GROUP = "group";
	public static final String ORG_MANAGER = "orgManager";

	private static final String EMPLOYEE_SQL = "SELECT * FROM IBPS_PARTY_EMPLOYEE";
	private static final String ENTITY_SQL = "SELECT * FROM IBPS_PARTY_ENTITY";

	private JdbcTemplate jdbcTemplate;
	private NamedParameterJdbcTemplate namedJdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/** 类型的中文名 */
	public static String typeLabel(String type) {
		if (EMPLOYEE.equals(type)) {
			return "员工";
		} else if (ORG.equals(type)) {
			return "组织";
		} else if (POSITION.equals(type)) {
			return "岗位";
		} else if (ROLE.equals(type)) {
			return "角色";
		} else if (GROUP.equals(type)) {
			return "用户组";
		} else if (ORG_MANAGER.equals(type)) {
			return "组织负责人";
		}
		return type;
	}

	// ---------------------------------------------------------------- employees / users

	public PartyEmployeePo getEmployee(String id) {
		if (id == null) {
			return null;
		}
		List<PartyEmployeePo> list = findEmployees(Collections.singletonList(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/** 员工，按请求ID的顺序，未知ID略过 */
	public List<PartyEmployeePo> findEmployees(Collection<String> ids) {
		List<PartyEmployeePo> result = new ArrayList<PartyEmployeePo>();
		if (ids == null || ids.isEmpty()) {
			return result;
		}
		Map<String, PartyEmployeePo> map = new LinkedHashMap<String, PartyEmployeePo>();
		for (PartyEmployeePo po : namedJdbcTemplate.query(EMPLOYEE_SQL + " WHERE ID_ IN (:ids)", new MapSqlParameterSource("ids", ids), EMPLOYEE_MAPPER)) {
			map.put(po.getId(), po);
		}
		for (String id : ids) {
			PartyEmployeePo po = map.remove(id);
			if (po != null) {
				fillRelations(po);
				result.add(po);
			}
		}
		return result;
	}

	public PartyUserPo getUser(String id) {
		PartyEmployeePo employee = getEmployee(id);
		if (employee == null) {
			return null;
		}
		PartyUserPo user = new PartyUserPo();
		user.setId(employee.getId());
		user.setAccount(employee.getAccount());
		user.setFullname(employee.getName());
		user.setStatus(employee.getStatus());
		user.setSuper(isSuper(employee.getId()));
		user.setEmail(employee.getEmail());
		user.setMobile(employee.getMobile());
		return user;
	}

	private boolean isSuper(String id) {
		List<String> flags = jdbcTemplate.queryForList("SELECT IS_SUPER_ FROM IBPS_PARTY_EMPLOYEE WHERE ID_ = ?", String.class, id);
		return !flags.isEmpty() && "Y".equalsIgnoreCase(flags.get(0));
	}

	/** 实体（组织、岗位、角色、用户组；员工时为其本人；组织负责人时为组织的负责人）展开得到的用户 */
	public List<DefaultPartyUserPo> findUsersOfParty(String type, String id) {
		String sql;
		if (EMPLOYEE.equals(type)) {
			sql = "SELECT E.* FROM IBPS_PARTY_EMPLOYEE E WHERE E.ID_ = ?";
		} else if (ORG_MANAGER.equals(type)) {
			sql = "SELECT E.* FROM IBPS_PARTY_ORG_MANAGER M JOIN IBPS_PARTY_EMPLOYEE E ON E.ID_ = M.USER_ID_ WHERE M.ORG_ID_ = ? ORDER BY E.ID_";
		} else {
			sql = "SELECT DISTINCT E.* FROM IBPS_PARTY_REL R JOIN IBPS_PARTY_EMPLOYEE E ON E.ID_ = R.USER_ID_ WHERE R.ENTITY_ID_ = ? ORDER BY E.ID_";
		}
		return jdbcTemplate.query(sql, USER_MAPPER, id);
	}

	// ---------------------------------------------------------------- entities

	/** 实体；type为空时任意类型（先查组织/岗位/角色/用户组，再查员工） */
	public PartyEntityPo getEntity(String id, String type) {
		if (id == null) {
			return null;
		}
		List<PartyEntityPo> list = findEntities(Collections.singletonList(id), type);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 实体，按请求ID的顺序，未知ID略过；type为空时任意类型 */
	public List<PartyEntityPo> findEntities(Collection<String> ids, String type) {
		List<PartyEntityPo> result = new ArrayList<PartyEntityPo>();
		if (ids == null || ids.isEmpty()) {
			return result;
		}
		Map<String, PartyEntityPo> map = new LinkedHashMap<String, PartyEntityPo>();
		if (type == null || !EMPLOYEE.equals(type)) {
			MapSqlParameterSource params = new MapSqlParameterSource("ids", ids);
			String sql = ENTITY_SQL + " WHERE ID_ IN (:ids)";
			if (type != null) {
				sql += " AND PARTY_TYPE_ = :type";
				params.addValue("type", type);
			}
			for (PartyEntityPo po : namedJdbcTemplate.query(sql, params, ENTITY_MAPPER)) {
				map.put(po.getId(), po);
			}
		}
		if (type == null || EMPLOYEE.equals(type)) {
			for (PartyEmployeePo po : namedJdbcTemplate.query(EMPLOYEE_SQL + " WHERE ID_ IN (:ids)", new MapSqlParameterSource("ids", ids), EMPLOYEE_MAPPER)) {
				if (!map.containsKey(po.getId())) {
					map.put(po.getId(), new PartyEntityPo(po.getId(), po.getName(), po.getAccount(), EMPLOYEE));
				}
			}
		}
		for (String id : ids) {
			PartyEntityPo po = map.remove(id);
			if (po != null) {
				result.add(po);
			}
		}
		return result;
	}

	/** 用户所属的实体，types为空时任意类型 */
	public List<PartyEntityPo> findEntitiesOfUser(String userId, String... types) {
		StringBuilder sql = new StringBuilder("SELECT P.* FROM IBPS_PARTY_REL R JOIN IBPS_PARTY_ENTITY P ON P.ID_ = R.ENTITY_ID_ WHERE R.USER_ID_ = :userId");
		MapSqlParameterSource params = new MapSqlParameterSource("userId", userId);
		if (types != null && types.length > 0) {
			sql.append(" AND P.PARTY_TYPE_ IN (:types)");
			List<String> typeList = new ArrayList<String>();
			Collections.addAll(typeList, types);
			params.addValue("types", typeList);
		}
		sql.append(" ORDER BY R.IS_MAIN_ DESC, P.PARTY_TYPE_, P.ID_");
		return namedJdbcTemplate.query(sql.toString(), params, ENTITY_MAPPER);
	}

	/** 用户组及其成员，未知ID略过 */
	public List<PartyGroupPo> findGroups(Collection<String> ids) {
		List<PartyGroupPo> result = new ArrayList<PartyGroupPo>();
		for (PartyEntityPo entity : findEntities(ids, GROUP)) {
			result.add(toGroup(entity));
		}
		return result;
	}

	public PartyGroupPo toGroup(PartyEntityPo entity) {
		PartyGroupPo group = new PartyGroupPo(entity.getId(), entity.getName(), entity.getAlias());
		group.setParentId(entity.getParentId());
		List<String> userIds = jdbcTemplate.queryForList("SELECT USER_ID_ FROM IBPS_PARTY_REL WHERE ENTITY_ID_ = ? ORDER BY USER_ID_", String.class, entity.getId());
		for (String userId : userIds) {
			group.getPartyUserGroupPoList().add(new PartyUserGroupPo(entity.getId(), userId));
		}
		return group;
	}

	// ---------------------------------------------------------------- helpers

	private void fillRelations(PartyEmployeePo po) {
		// 主岗位、主组织排在前面
		List<Map<String, Object>> rels = jdbcTemplate.queryForList("SELECT ENTITY_ID_, ENTITY_TYPE_, IS_MAIN_ FROM IBPS_PARTY_REL WHERE USER_ID_ = ? ORDER BY IS_MAIN_ DESC, ENTITY_ID_", po.getId());
		StringBuilder positions = new StringBuilder();
		for (Map<String, Object> rel : rels) {
			String entityId = (String) rel.get("ENTITY_ID_");
			String entityType = (String) rel.get("ENTITY_TYPE_");
			if (POSITION.equals(entityType)) {
				if (positions.length() > 0) {
					positions.append(",");
				}
				positions.append(entityId);
				if (po.getMainPositionId() == null) {
					po.setMainPositionId(entityId);
				}
			} else if (ORG.equals(entityType) && po.getMainOrgId() == null) {
				po.setMainOrgId(entityId);
			}
		}
		po.setPositions(positions.toString());
	}

	private static final RowMapper<PartyEmployeePo> EMPLOYEE_MAPPER = new RowMapper<PartyEmployeePo>() {
		@Override
		public PartyEmployeePo mapRow(ResultSet rs, int rowNum) throws SQLException {
			PartyEmployeePo po = new PartyEmployeePo();
			po.setId(rs.getString("ID_"));
			po.setAccount(rs.getString("ACCOUNT_"));
			po.setName(rs.getString("NAME_"));
			po.setStatus(rs.getString("STATUS_"));
			po.setEmail(rs.getString("EMAIL_"));
			po.setMobile(rs.getString("MOBILE_"));
			po.setWcAccount(rs.getString("WC_ACCOUNT_"));
			po.setDdAccount(rs.getString("DD_ACCOUNT_"));
			po.setPhoto(rs.getString("PHOTO_"));
			return po;
		}
	};

	private static final RowMapper<DefaultPartyUserPo> USER_MAPPER = new RowMapper<DefaultPartyUserPo>() {
		@Override
		public DefaultPartyUserPo mapRow(ResultSet rs, int rowNum) throws SQLException {
			DefaultPartyUserPo po = new DefaultPartyUserPo();
			po.setId(rs.getString("ID_"));
			po.setAccount(rs.getString("ACCOUNT_"));
			po.setFullname(rs.getString("NAME_"));
			po.setStatus(rs.getString("STATUS_"));
			po.setSuper("Y".equalsIgnoreCase(rs.getString("IS_SUPER_")));
			po.setEmail(rs.getString("EMAIL_"));
			po.setMobile(rs.getString("MOBILE_"));
			return po;
		}
	};

	private static final RowMapper<PartyEntityPo> ENTITY_MAPPER = new RowMapper<PartyEntityPo>() {
		@Override
		public PartyEntityPo mapRow(ResultSet rs, int rowNum) throws SQLException {
			PartyEntityPo po = new PartyEntityPo(rs.getString("ID_"), rs.getString("NAME_"), rs.getString("ALIAS_"), rs.getString("PARTY_TYPE_"));
			po.setParentId(rs.getString("PARENT_ID_"));
			return po;
		}
	};
}

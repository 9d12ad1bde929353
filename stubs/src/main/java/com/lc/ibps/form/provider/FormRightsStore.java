// Stand-in for the platform form module's form rights data access (not part of this project): table IBPS_FORM_RIGHTS of stubs-schema.sql.
package com.lc.ibps.form.provider;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 表单权限数据。
 */
@Component
public class FormRightsStore {

	private static final RowMapper<FormRightsPo> MAPPER = (rs, rowNum) -> {
		FormRightsPo po = new FormRightsPo();
		po.setId(rs.getString("ID_"));
		po.setFormKey(rs.getString("FORM_KEY_"));
		po.setFlowKey(rs.getString("FLOW_KEY_"));
		po.setParentFlowKey(rs.getString("PARENT_FLOW_KEY_"));
		po.setNodeId(rs.getString("NODE_ID_"));
		po.setRightsScope(rs.getString("RIGHTS_SCOPE_"));
		po.setPermission(rs.getString("PERMISSION_"));
		return po;
	};

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public List<FormRightsPo> findByFlowKey(String flowKey) {
		return jdbcTemplate.query("SELECT * FROM IBPS_FORM_RIGHTS WHERE FLOW_KEY_ = ? ORDER BY NODE_ID_, RIGHTS_SCOPE_, ID_", MAPPER, flowKey);
	}

	/** 新增，ID为空时生成 */
	public void create(FormRightsPo po) {
		if (po.getId() == null || po.getId().trim().isEmpty()) {
			po.setId(UniqueIdUtil.getId());
		}
		jdbcTemplate.update("INSERT INTO IBPS_FORM_RIGHTS (ID_, FORM_KEY_, FLOW_KEY_, PARENT_FLOW_KEY_, NODE_ID_, RIGHTS_SCOPE_, PERMISSION_) VALUES (?, ?, ?, ?, ?, ?, ?)", po.getId(), po.getFormKey(),
				po.getFlowKey(), po.getParentFlowKey(), po.getNodeId(), po.getRightsScope(), po.getPermission());
	}

	/** 删除流程键、父流程键、节点、范围都匹配的权限（空值匹配空值） */
	public int remove(String flowKey, String parentFlowKey, String nodeId, String rightsScope) {
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("DELETE FROM IBPS_FORM_RIGHTS WHERE 1 = 1");
		appendEqual(sql, args, "FLOW_KEY_", flowKey);
		appendEqual(sql, args, "PARENT_FLOW_KEY_", parentFlowKey);
		appendEqual(sql, args, "NODE_ID_", nodeId);
		appendEqual(sql, args, "RIGHTS_SCOPE_", rightsScope);
		return jdbcTemplate.update(sql.toString(), args.toArray());
	}

	private void appendEqual(StringBuilder sql, List<Object> args, String column, String value) {
		if (value == null || value.isEmpty()) {
			sql.append(" AND (").append(column).append(" IS NULL OR ").append(column).append(" = '')");
		} else {
			sql.append(" AND ").append(column).append(" = ?");
			args.add(value);
		}
	}
}

// Stand-in for the platform common module's rights service (not part of this project): answers from IBPS_RIGHTS_DEF and the org tables of stubs-schema.sql.
package com.lc.ibps.common.provider;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IRightsDefService;

/**
 * 权限定义服务。
 */
@Service
public class RightsDefProvider implements IRightsDefService {

	private static final String CROSS_IDS_SQL = "SELECT DISTINCT D.RIGHTS_ID_ FROM IBPS_RIGHTS_DEF D WHERE D.TYPE_ = ? AND ("
			+ "D.ENTITY_TYPE_ = 'all'"
			+ " OR (D.ENTITY_TYPE_ IN ('employee', 'user') AND D.ENTITY_ID_ = ?)"
			+ " OR EXISTS (SELECT 1 FROM IBPS_PARTY_REL R WHERE R.USER_ID_ = ? AND R.ENTITY_ID_ = D.ENTITY_ID_ AND R.ENTITY_TYPE_ = D.ENTITY_TYPE_)"
			+ ") ORDER BY D.RIGHTS_ID_";

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public APIResult<List<Object>> buildCrossIds(String rightsKey, String userId) {
		return APIResult.call(() -> {
			List<String> ids = jdbcTemplate.queryForList(CROSS_IDS_SQL, String.class, rightsKey, userId, userId);
			return APIResult.success(new ArrayList<Object>(ids));
		});
	}
}

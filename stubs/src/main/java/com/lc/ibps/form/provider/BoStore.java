// Stand-in for the platform form module's BO data access (not part of this project): tables IBPS_BO_DEF and IBPS_BO_DATA of stubs-schema.sql.
package com.lc.ibps.form.provider;

import java.sql.Timestamp;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * 业务对象定义与业务数据（每个业务主键一个JSON文档）。
 */
@Component
public class BoStore {

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/** 业务对象定义；版本为空时取最新版本；不存在时为null */
	public BoDefPo getBoDef(String code, Integer version) {
		String sql = "SELECT * FROM IBPS_BO_DEF WHERE CODE_ = ?" + (version == null ? "" : " AND VERSION_ = ?") + " ORDER BY VERSION_ DESC";
		Object[] args = version == null ? new Object[] { code } : new Object[] { code, version };
		List<BoDefPo> list = jdbcTemplate.query(sql, (rs, rowNum) -> {
			BoDefPo po = new BoDefPo(rs.getString("CODE_"), rs.getInt("VERSION_"));
			po.setId(rs.getString("ID_"));
			po.setName(rs.getString("NAME_"));
			po.setPkCode(rs.getString("PK_CODE_"));
			return po;
		}, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 业务数据JSON；不存在时为null */
	public String getData(String boCode, String id) {
		List<String> list = jdbcTemplate.queryForList("SELECT DATA_ FROM IBPS_BO_DATA WHERE ID_ = ? AND BO_CODE_ = ?", String.class, id, boCode);
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean exists(String id) {
		Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_BO_DATA WHERE ID_ = ?", Integer.class, id);
		return count != null && count > 0;
	}

	public void insert(String id, String boCode, Integer boVersion, String saveMode, String data, String userId) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		jdbcTemplate.update("INSERT INTO IBPS_BO_DATA (ID_, BO_CODE_, BO_VERSION_, SAVE_MODE_, DATA_, CREATE_BY_, CREATE_TIME_, UPDATE_TIME_) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", id, boCode, boVersion,
				saveMode, data, userId, now, now);
	}

	public void update(String id, Integer boVersion, String saveMode, String data) {
		jdbcTemplate.update("UPDATE IBPS_BO_DATA SET BO_VERSION_ = ?, SAVE_MODE_ = ?, DATA_ = ?, UPDATE_TIME_ = ? WHERE ID_ = ?", boVersion, saveMode, data,
				new Timestamp(System.currentTimeMillis()), id);
	}
}

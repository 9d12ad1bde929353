// Stand-in for the platform form module's form definition service (not part of this project): answers from IBPS_FORM_DEF of stubs-schema.sql.
package com.lc.ibps.form.provider;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IFormDefService;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单定义服务。
 */
@Service
public class FormDefProvider implements IFormDefService {

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public APIResult<FormDefPo> getMainByFormKey(String formKey, boolean withRights) {
		return APIResult.call(() -> {
			List<FormDefPo> list = jdbcTemplate.query("SELECT * FROM IBPS_FORM_DEF WHERE FORM_KEY_ = ? AND IS_MAIN_ = 'Y' ORDER BY VERSION_ DESC", (rs, rowNum) -> {
				FormDefPo po = new FormDefPo();
				po.setId(rs.getString("ID_"));
				po.setKey(rs.getString("FORM_KEY_"));
				po.setName(rs.getString("NAME_"));
				po.setBoCode(rs.getString("BO_CODE_"));
				po.setVersion(rs.getInt("VERSION_"));
				po.setIsMain(rs.getString("IS_MAIN_"));
				return po;
			}, formKey);
			return APIResult.success(list.isEmpty() ? null : list.get(0));
		});
	}
}

// Stand-in for the platform's free-SQL provider bean (not part of this project).
package com.lc.ibps.base.db.mybatis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 执行自由 SQL（在与 MyBatis 相同的数据源和事务中）。
 */
@Component
public class MybatisTemplateProvider {

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/** 查询，每行是一个 Map（列名 → 值）。 */
	public List<Object> query(String sql) {
		return new ArrayList<Object>(jdbcTemplate.queryForList(sql));
	}

	/** 带参数的查询。 */
	public List<Object> query(String sql, Object... args) {
		return new ArrayList<Object>(jdbcTemplate.queryForList(sql, args));
	}

	/** 执行一条更新语句，返回影响的行数。 */
	public int execute(String sql) {
		return jdbcTemplate.update(sql);
	}

	/**
	 * 按顺序执行多条语句：每组参数执行一次；参数列表为空时执行一次。
	 */
	public void execute(Map<String, List<Object[]>> sqls) {
		if (sqls == null) {
			return;
		}
		for (Map.Entry<String, List<Object[]>> entry : sqls.entrySet()) {
			List<Object[]> argsList = entry.getValue();
			if (argsList == null || argsList.isEmpty()) {
				jdbcTemplate.update(entry.getKey());
			} else {
				for (Object[] args : argsList) {
					jdbcTemplate.update(entry.getKey(), args);
				}
			}
		}
	}

}

// Stand-in for the platform framework's MyBatis DAO support (not part of this project).
package com.lc.ibps.base.db.ddd.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.ParamNameResolver;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.framework.builder.MapBuilder;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;

/**
 * MyBatis DAO 公共部分：在注入的 SqlSessionTemplate 上执行 {@code getNamespace() + "." + key}，
 * 以及分页（RowBounds + 计数）。
 */
public abstract class AbstractMyBatisDao implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 参数键：分页时使用的计数语句。 */
	public static final String COUNT_SQL_KEY = "countSqlKey";
	/** 参数键：值为 "0" 时分页不计数。 */
	public static final String PAGE_NO_COUNT_KEY = "pageNoCountKey";

	protected final transient Logger logger = LoggerFactory.getLogger(getClass());

	private transient SqlSessionTemplate sqlSessionTemplate;

	@Autowired
	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
	}

	public SqlSessionTemplate getSqlSessionTemplate() {
		return sqlSessionTemplate;
	}

	/** MyBatis 命名空间，即 Po 的类名。 */
	public abstract String getNamespace();

	/** 参数 Map 构建器。 */
	public MapBuilder b() {
		return new MapBuilder();
	}

	protected String statement(String sqlKey) {
		return getNamespace() + "." + sqlKey;
	}

	protected <E> E selectFirst(String sqlKey, Object params) {
		List<E> list = sqlSessionTemplate.selectList(statement(sqlKey), params);
		if (list == null || list.isEmpty()) {
			return null;
		}
		if (list.size() > 1 && logger.isDebugEnabled()) {
			logger.debug("{} returned {} rows, the first one is used.", statement(sqlKey), list.size());
		}
		return list.get(0);
	}

	/**
	 * 列表查询；page 不为空时返回一页（PageList）。
	 *
	 * @param countSqlKey 计数语句，为空时按列表语句的 SQL 计数
	 * @param count 是否计数
	 */
	protected <E> List<E> selectList(String sqlKey, Object params, Page page, String countSqlKey, boolean count) {
		String statement = statement(sqlKey);
		if (page == null) {
			return sqlSessionTemplate.selectList(statement, params);
		}
		int pageNo = page.getPageNo() == null || page.getPageNo() < 1 ? 1 : page.getPageNo();
		int pageSize = page.getPageSize() == null ? 0 : page.getPageSize();
		List<E> rows;
		if (pageSize > 0) {
			rows = sqlSessionTemplate.selectList(statement, params, new RowBounds((pageNo - 1) * pageSize, pageSize));
		} else {
			rows = sqlSessionTemplate.selectList(statement, params);
		}
		int total = -1;
		if (count) {
			if (countSqlKey != null && !countSqlKey.trim().isEmpty()) {
				Object n = selectFirst(countSqlKey.trim(), params);
				total = n instanceof Number ? ((Number) n).intValue() : 0;
			} else if (pageSize > 0) {
				total = countBySql(statement, params);
			} else {
				total = rows.size();
			}
		}
		return new PageList<E>(rows, new PageResult(pageNo, pageSize, total));
	}

	/** 把列表语句包进 {@code select count(1) from (...)} 计数。 */
	protected int countBySql(String statement, Object params) {
		Configuration configuration = sqlSessionTemplate.getConfiguration();
		MappedStatement ms = configuration.getMappedStatement(statement);
		Object parameter = ParamNameResolver.wrapToMapIfCollection(params, null);
		BoundSql boundSql = ms.getBoundSql(parameter);
		String countSql = "select count(1) from (" + boundSql.getSql() + ") t_count_";
		DataSource dataSource = configuration.getEnvironment().getDataSource();
		Connection connection = DataSourceUtils.getConnection(dataSource);
		try (PreparedStatement ps = connection.prepareStatement(countSql)) {
			ParameterHandler handler = new DefaultParameterHandler(ms, parameter, boundSql);
			handler.setParameters(ps);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("count of " + statement + " failed: " + e.getMessage(), e);
		} finally {
			DataSourceUtils.releaseConnection(connection, dataSource);
		}
	}

	protected static String stringParam(Object params, String key) {
		if (params instanceof Map) {
			Object value = ((Map<?, ?>) params).get(key);
			return value == null ? null : value.toString();
		}
		return null;
	}

	protected static <E> List<E> mutable(List<E> list) {
		return list == null ? new ArrayList<E>() : list;
	}

}

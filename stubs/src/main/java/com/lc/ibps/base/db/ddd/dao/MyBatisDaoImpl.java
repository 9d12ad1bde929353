// Stand-in for the platform framework's MyBatis write DAO base (not part of this project).
package com.lc.ibps.base.db.ddd.dao;

import java.io.Serializable;
import java.util.Date;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

/**
 * 写 DAO 基类：通用语句 create、update、remove（按主键）。
 * create 在主键为空时生成 UniqueIdUtil 主键，并补上空的创建时间、创建人、租户。
 */
public abstract class MyBatisDaoImpl<PK extends Serializable, P extends AbstractPo<PK>> extends AbstractMyBatisDao
		implements IDao<PK, P> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public void create(P p) {
		PK id = p.getId();
		if (id == null || id.toString().trim().isEmpty()) {
			p.setId((PK) UniqueIdUtil.getId());
		}
		if (p.getCreateTime() == null) {
			p.setCreateTime(new Date());
		}
		if (p.getCreateBy() == null) {
			p.setCreateBy(ContextUtil.getCurrentUserId());
		}
		if (p.getTenantId() == null) {
			p.setTenantId(TenantContext.getCurrentTenantId());
		}
		getSqlSessionTemplate().insert(statement("create"), p);
	}

	@Override
	public void update(P p) {
		p.setUpdateTime(new Date());
		String userId = ContextUtil.getCurrentUserId();
		if (userId != null) {
			p.setUpdateBy(userId);
		}
		getSqlSessionTemplate().update(statement("update"), p);
	}

	@Override
	public void delete(PK id) {
		getSqlSessionTemplate().delete(statement("remove"), id);
	}

	@Override
	public int createByKey(String sqlKey, Object params) {
		return getSqlSessionTemplate().insert(statement(sqlKey), params);
	}

	@Override
	public int updateByKey(String sqlKey, Object params) {
		return getSqlSessionTemplate().update(statement(sqlKey), params);
	}

	@Override
	public int deleteByKey(String sqlKey, Object params) {
		return getSqlSessionTemplate().delete(statement(sqlKey), params);
	}

}

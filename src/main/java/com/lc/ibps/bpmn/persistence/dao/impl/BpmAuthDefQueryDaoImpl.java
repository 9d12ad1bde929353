/*
 * Read-only MyBatis DAO for process authorization definitions; it adds no queries and only names
 * BpmAuthDefPo's fully qualified class name as its statement namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程授权的定义 DAO实现
 * </pre>
 */
@Repository
public class BpmAuthDefQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAuthDefPo> implements BpmAuthDefQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmAuthDefPo.class.getName();
    }

}

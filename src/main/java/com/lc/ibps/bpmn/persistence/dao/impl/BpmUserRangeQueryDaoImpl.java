package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：人员范围 DAO实现
 * </pre>
 */
@Repository
public class BpmUserRangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmUserRangePo> implements BpmUserRangeQueryDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the same namespace as BpmUserRangeDaoImpl, the entity's fully qualified class name,
	 * so both DAOs share one namespace.
	 */
	@Override
    public String getNamespace() {
        return BpmUserRangePo.class.getName();
    }

}

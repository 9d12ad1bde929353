package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：人员范围 DAO实现
 * </pre>
 */
@Repository
public class BpmUserRangeDaoImpl extends MyBatisDaoImpl<String, BpmUserRangePo> implements BpmUserRangeDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the entity's fully qualified class name as the namespace; BpmUserRangeQueryDaoImpl
	 * returns this same name.
	 */
	@Override
    public String getNamespace() {
        return BpmUserRangePo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：待办优化 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskPenddingDaoImpl extends MyBatisDaoImpl<String, BpmTaskPenddingPo> implements BpmTaskPenddingDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskPenddingQueryDaoImpl, because both use
        // BpmTaskPenddingPo's fully qualified class name.
        return BpmTaskPenddingPo.class.getName();
    }

}

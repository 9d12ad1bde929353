package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：待办优化 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskPenddingQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskPenddingPo> implements BpmTaskPenddingQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskPenddingDaoImpl, because both use
        // BpmTaskPenddingPo's fully qualified class name, which changes if it moves.
        return BpmTaskPenddingPo.class.getName();
    }

}

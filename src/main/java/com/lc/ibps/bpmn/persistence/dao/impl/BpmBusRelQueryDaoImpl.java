/*
 * Read-only MyBatis DAO for business-data relation rows; it only names BpmBusRelPo's fully
 * qualified class name as the statement namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：业务数据关联 DAO实现
 * </pre>
 */
@Repository
public class BpmBusRelQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmBusRelPo> implements BpmBusRelQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmBusRelPo.class.getName();
    }

}

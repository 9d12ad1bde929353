package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskListQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务追踪 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskListQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskListPo> implements BpmTaskListQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskListDaoImpl, because both use BpmTaskListPo's
        // fully qualified class name.
        return BpmTaskListPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务转办委托 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskChangeDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskChangeQueryDaoImpl, because both use
        // BpmTaskChangePo's fully qualified class name.
        return BpmTaskChangePo.class.getName();
    }

}

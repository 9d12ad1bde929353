package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程操作日志 DAO实现
 * </pre>
 */
@Repository
public class BpmOperLogDaoImpl extends MyBatisDaoImpl<String, BpmOperLogPo> implements BpmOperLogDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmOperLogQueryDaoImpl, because both use BpmOperLogPo's
        // fully qualified class name.
        return BpmOperLogPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程操作日志 DAO实现
 * </pre>
 */
@Repository
public class BpmOperLogQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperLogPo> implements BpmOperLogQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmOperLogDaoImpl, because both use BpmOperLogPo's fully
        // qualified class name.
        return BpmOperLogPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务督办历史记录 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecDaoImpl extends MyBatisDaoImpl<String, BpmTaskSuperviseRecPo> implements BpmTaskSuperviseRecDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskSuperviseRecQueryDaoImpl, because both use
        // BpmTaskSuperviseRecPo's fully qualified class name.
        return BpmTaskSuperviseRecPo.class.getName();
    }

}

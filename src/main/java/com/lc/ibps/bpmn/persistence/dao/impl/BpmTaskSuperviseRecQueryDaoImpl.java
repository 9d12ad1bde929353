package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务督办历史记录 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSuperviseRecPo> implements BpmTaskSuperviseRecQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskSuperviseRecDaoImpl, because both use
        // BpmTaskSuperviseRecPo's fully qualified class name, which changes if it moves.
        return BpmTaskSuperviseRecPo.class.getName();
    }

}

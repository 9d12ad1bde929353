package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办接收者 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSuperviseUserPo> implements BpmTaskSuperviseUserQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskSuperviseUserDaoImpl, because both use
        // BpmTaskSuperviseUserPo's fully qualified class name, which changes if it moves.
        return BpmTaskSuperviseUserPo.class.getName();
    }

}

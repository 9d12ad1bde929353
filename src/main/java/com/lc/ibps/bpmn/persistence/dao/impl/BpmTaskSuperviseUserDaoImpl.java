package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办接收者 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserDaoImpl extends MyBatisDaoImpl<String, BpmTaskSuperviseUserPo> implements BpmTaskSuperviseUserDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskSuperviseUserQueryDaoImpl, because both use
        // BpmTaskSuperviseUserPo's fully qualified class name.
        return BpmTaskSuperviseUserPo.class.getName();
    }

}

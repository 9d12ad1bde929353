/*
 * MyBatis DAO built on MyBatisDaoImpl for user data handover log records; it adds no operations of
 * its own and only names the namespace as the entity class's fully qualified name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverLogDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverLogPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_USER_DATA_HANDOVER_LOG DAO接口
 * </pre>
 */
@Repository
public class BpmUserDataHandoverLogDaoImpl extends MyBatisDaoImpl<String, BpmUserDataHandoverLogPo> implements BpmUserDataHandoverLogDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmUserDataHandoverLogPo.class.getName();
    }

}

/*
 * MyBatis DAO built on MyBatisQueryDaoImpl for user data handover records; it relies entirely on
 * inherited queries and only supplies the entity class's fully qualified name as namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_USER_DATA_HANDOVER DAO接口
 * </pre>
 */
@Repository
public class BpmUserDataHandoverQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmUserDataHandoverPo> implements BpmUserDataHandoverQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmUserDataHandoverPo.class.getName();
    }

}

/*
 * MyBatis DAO built on MyBatisDaoImpl for user data handover records; it adds no operations of its
 * own and only names the namespace as the entity class's fully qualified name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_USER_DATA_HANDOVER DAO接口
 * </pre>
 */
@Repository
public class BpmUserDataHandoverDaoImpl extends MyBatisDaoImpl<String, BpmUserDataHandoverPo> implements BpmUserDataHandoverDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmUserDataHandoverPo.class.getName();
    }
}

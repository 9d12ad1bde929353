package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentConditionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：条件代理规则 DAO实现
 * </pre>
 */
@Repository
public class BpmAgentConditionQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAgentConditionPo> implements BpmAgentConditionQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // Same namespace as the write DAO, so reads and writes for BpmAgentConditionPo share one
        // mapper.
        return BpmAgentConditionPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程触发配置 DAO实现
 * </pre>
 */
@Repository
public class BpmTrigerFlowQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTrigerFlowPo> implements BpmTrigerFlowQueryDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the same namespace as BpmTrigerFlowDaoImpl, the entity's fully qualified class name,
	 * so both DAOs share one namespace.
	 */
	@Override
    public String getNamespace() {
        return BpmTrigerFlowPo.class.getName();
    }

}

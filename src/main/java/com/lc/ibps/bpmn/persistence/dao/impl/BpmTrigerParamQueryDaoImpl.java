package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerParamQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程触发参数配置 DAO实现
 * </pre>
 */
@Repository
public class BpmTrigerParamQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTrigerParamPo> implements BpmTrigerParamQueryDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the same namespace as BpmTrigerParamDaoImpl, the entity's fully qualified class
	 * name, so both DAOs share one namespace.
	 */
	@Override
    public String getNamespace() {
        return BpmTrigerParamPo.class.getName();
    }

}

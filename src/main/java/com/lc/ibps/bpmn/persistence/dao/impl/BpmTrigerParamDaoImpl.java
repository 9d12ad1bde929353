package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerParamDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程触发参数配置 DAO实现
 * </pre>
 */
@Repository
public class BpmTrigerParamDaoImpl extends MyBatisDaoImpl<String, BpmTrigerParamPo> implements BpmTrigerParamDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the entity's fully qualified class name as the namespace; BpmTrigerParamQueryDaoImpl
	 * returns this same name.
	 */
	@Override
    public String getNamespace() {
        return BpmTrigerParamPo.class.getName();
    }

}

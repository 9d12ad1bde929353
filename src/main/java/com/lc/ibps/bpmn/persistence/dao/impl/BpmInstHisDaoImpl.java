package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例历史 DAO实现
 * </pre>
 */
@Repository
public class BpmInstHisDaoImpl extends MyBatisDaoImpl<String, BpmInstHisPo> implements BpmInstHisDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmInstHisQueryDaoImpl, because both use BpmInstHisPo's
        // fully qualified class name.
        return BpmInstHisPo.class.getName();
    }

}

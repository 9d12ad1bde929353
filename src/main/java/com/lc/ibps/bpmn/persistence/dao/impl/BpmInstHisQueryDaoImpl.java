package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例历史 DAO实现
 * </pre>
 */
@Repository
public class BpmInstHisQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstHisPo> implements BpmInstHisQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmInstHisDaoImpl, because both use BpmInstHisPo's fully
        // qualified class name.
        return BpmInstHisPo.class.getName();
    }

}

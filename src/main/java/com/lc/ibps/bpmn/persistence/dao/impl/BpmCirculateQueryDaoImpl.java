/*
 * MyBatis DAO built on MyBatisQueryDaoImpl for circulate records; it relies entirely on inherited
 * queries and only supplies the entity class's fully qualified name as namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_CIRCULATE DAO接口
 * </pre>
 */
@Repository
public class BpmCirculateQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmCirculatePo> implements BpmCirculateQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmCirculatePo.class.getName();
    }

}

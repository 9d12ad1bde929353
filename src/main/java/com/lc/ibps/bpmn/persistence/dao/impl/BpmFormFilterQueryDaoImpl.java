/*
 * MyBatis DAO built on MyBatisQueryDaoImpl for form filter records; it relies entirely on
 * inherited queries and only supplies the entity class's fully qualified name as namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_FORM_FILTER DAO接口
 * </pre>
 */
@Repository
public class BpmFormFilterQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFormFilterPo> implements BpmFormFilterQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmFormFilterPo.class.getName();
    }

}

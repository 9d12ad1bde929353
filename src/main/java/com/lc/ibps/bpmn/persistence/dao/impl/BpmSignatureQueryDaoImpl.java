/*
 * MyBatis DAO built on MyBatisQueryDaoImpl for signature records; it relies entirely on inherited
 * queries and only supplies the entity class's fully qualified name as namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_SIGNATURE DAO接口
 * </pre>
 */
@Repository
public class BpmSignatureQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmSignaturePo> implements BpmSignatureQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmSignaturePo.class.getName();
    }

}

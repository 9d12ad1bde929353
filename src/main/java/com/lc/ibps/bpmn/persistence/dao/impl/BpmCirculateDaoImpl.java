/*
 * MyBatis DAO built on MyBatisDaoImpl for circulate records that adds nothing to the inherited
 * operations beyond naming the namespace as the entity class's fully qualified name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_CIRCULATE DAO接口
 * </pre>
 */
@Repository
public class BpmCirculateDaoImpl extends MyBatisDaoImpl<String, BpmCirculatePo> implements BpmCirculateDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmCirculatePo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程授权的定义 DAO实现
 * </pre>
 */
@Repository
public class BpmAuthDefDaoImpl extends MyBatisDaoImpl<String, BpmAuthDefPo> implements BpmAuthDefDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The namespace is BpmAuthDefPo's full class name; a mismatch with the mapper shows up
        // only when a statement runs.
        return BpmAuthDefPo.class.getName();
    }

}

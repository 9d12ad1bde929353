package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例 DAO实现
 * </pre>
 */
@Repository
public class BpmInstDaoImpl extends MyBatisDaoImpl<String, BpmInstPo> implements BpmInstDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmInstQueryDaoImpl, because both use BpmInstPo's class
        // name.
        return BpmInstPo.class.getName();
    }

	@Override
	public void createHistory(BpmInstPo bpmInstPo) {
		// The same BpmInstPo is written through the createHistory statement instead of the default
		// create.
		this.createByKey("createHistory", bpmInstPo);
	}

}

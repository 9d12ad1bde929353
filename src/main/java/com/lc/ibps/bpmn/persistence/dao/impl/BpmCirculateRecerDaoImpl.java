package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateRecerDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：传阅接收人 DAO实现
 * </pre>
 */
@Repository
public class BpmCirculateRecerDaoImpl extends MyBatisDaoImpl<String, BpmCirculateRecerPo> implements BpmCirculateRecerDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmCirculateRecerPo.class.getName();
    }

	@Override
	public void deleteByMainId(String mainId) {
		// Runs statement deleteByMainId in this namespace with the bare id; an unknown statement
		// id fails only when called.
		this.deleteByKey("deleteByMainId", mainId);
	}

}

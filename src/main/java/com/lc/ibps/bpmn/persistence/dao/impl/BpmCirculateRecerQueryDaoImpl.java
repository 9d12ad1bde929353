package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：传阅接收人 DAO实现
 * </pre>
 */
@Repository
public class BpmCirculateRecerQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmCirculateRecerPo> implements BpmCirculateRecerQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmCirculateRecerPo.class.getName();
    }

	@Override
	public List<BpmCirculateRecerPo> findByMainId(String mainId) {
		// Statement findByMainId must exist in the BpmCirculateRecerPo namespace; a missing one
		// fails at call time, not at startup.
		return this.findByKey("findByMainId", b().a("mainId", mainId).p());
	}

}

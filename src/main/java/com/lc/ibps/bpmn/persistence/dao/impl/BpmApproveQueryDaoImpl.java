/*
 * Read-only MyBatis DAO for approval records under the BpmApprovePo namespace, adding two string
 * lookups. getSupInstByInstId expects a single string, while getBySupInstId returns a list; both
 * pass the bare id as the statement parameter, not a map.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：审批意见 DAO实现
 * </pre>
 */
@Repository
public class BpmApproveQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmApprovePo> implements BpmApproveQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmApprovePo.class.getName();
    }

	@Override
	public String getSupInstByInstId(String instId) {
		return this.findOne("getSupInstByInstId", instId);
	}

	@Override
	public List<String> getBySupInstId(String supInstId) {
		return this.findList("getBySupInstId", supInstId);
	}

}

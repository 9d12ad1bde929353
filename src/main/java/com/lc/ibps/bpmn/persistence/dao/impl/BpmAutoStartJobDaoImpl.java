/*
 * Write-side MyBatis DAO for auto-start job rows under the BpmAutoStartJobPo namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartJobDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：自动启动任务 DAO实现
 * </pre>
 */
@Repository
public class BpmAutoStartJobDaoImpl extends MyBatisDaoImpl<String, BpmAutoStartJobPo> implements BpmAutoStartJobDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmAutoStartJobPo.class.getName();
    }

	/**
	 * Removes every job row for one main id, passing the bare id to the deleteByMainId statement;
	 * findByMainId in the query DAO reads the same rows.
	 */
	@Override
	public void deleteByMainId(String mainId) {
		this.deleteByKey("deleteByMainId", mainId);
	}

}

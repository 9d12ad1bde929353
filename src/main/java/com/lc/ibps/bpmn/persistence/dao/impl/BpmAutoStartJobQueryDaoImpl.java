/*
 * Read-side MyBatis DAO for auto-start job rows under the BpmAutoStartJobPo namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartJobQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：自动启动任务 DAO实现
 * </pre>
 */
@Repository
public class BpmAutoStartJobQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAutoStartJobPo> implements BpmAutoStartJobQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmAutoStartJobPo.class.getName();
    }

	/**
	 * Unlike the delete, which passes the id bare, this wraps it in a map under the key mainId.
	 */
	@Override
	public List<BpmAutoStartJobPo> findByMainId(String mainId) {
		return this.findByKey("findByMainId", b().a("mainId", mainId).p());
	}

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：任务候选人 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskAssignQueryDaoImpl, taken from BpmTaskAssignPo's
        // class name.
        return BpmTaskAssignPo.class.getName();
    }

	@Override
	public void delByTask(String taskId) {
		// taskId is passed bare, not under a key.
		this.deleteByKey("delByTask", taskId);
	}

	@Override
	public void delByInst(List<String> instList) {
		// The list goes under "instList", and an empty or null list is not checked here.
		this.deleteByKey("delByInst", b().a("instList", instList).p());
	}

}

/*
 * Write-side MyBatis DAO for engine runtime and history rows, bound to the ActExecutionPo
 * statement namespace. Each bulk delete passes the instance id list to the mapped statement of the
 * same name. delByInstIdExecNodeId builds a parameter map from an instance id, node ids and a
 * comma-separated list of execution ids to keep.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import org.springframework.stereotype.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：Activiti 运行时执行表 DAO实现
 * </pre>
 */
@Repository
public class ActExecutionDaoImpl extends MyBatisDaoImpl<String, ActExecutionPo> implements ActExecutionDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the entity's fully qualified class name as the namespace for the statement keys used
	 * below.
	 */
	@Override
    public String getNamespace() {
        return ActExecutionPo.class.getName();
    }

	@Override
	public void delVarsByInstList(List<String> instList) {
		this.deleteByKey("delVarsByInstList", instList);
	}

	@Override
	public void delCandidateByInstList(List<String> instList) {
		this.deleteByKey("delCandidateByInstList", instList);
	}

	@Override
	public void delTaskByByInstList(List<String> instList) {
		this.deleteByKey("delTaskByByInstList", instList);
	}

	@Override
	public void delEventSubByInstList(List<String> instList) {
		this.deleteByKey("delEventSubByInstList", instList);
	}

	@Override
	public void delHiVarByInstList(List<String> instList) {
		this.deleteByKey("delHiVarByInstList", instList);
	}

	@Override
	public void delHiCandidateByInstList(List<String> instList) {
		this.deleteByKey("delHiCandidateByInstList", instList);
	}

	@Override
	public void delHiTaskByInstList(List<String> instList) {
		this.deleteByKey("delHiTaskByInstList", instList);
	}

	@Override
	public void delHiActInstByInstList(List<String> instList) {
		this.deleteByKey("delHiActInstByInstList", instList);
	}

	@Override
	public void delHiProcinstByInstList(List<String> instList) {
		this.deleteByKey("delHiProcinstByInstList", instList);
	}

	@Override
	public void delByInstIdExecNodeId(String bpmnInstId, List<String> nodeIds, String notIncludeExecuteIds) {
		// Splits the comma list, trims each part and drops blanks; for example " a, ,b" gives [a,
		// b], while null or "," gives an empty list.
		List<String> excludeIds = new ArrayList<String>();
		if (notIncludeExecuteIds != null) {
			for (String id : notIncludeExecuteIds.split(",")) {
				if (!id.trim().isEmpty()) {
					excludeIds.add(id.trim());
				}
			}
		}
		// An empty exclusion list is sent as null rather than as an empty list, so the statement
		// sees no exclusions at all.
		this.deleteByKey("delByInstIdExecNodeId", b().a("bpmnInstId", bpmnInstId).a("nodeIds", nodeIds)
				.a("notIncludeExecuteIds", excludeIds.isEmpty() ? null : excludeIds).p());
	}

}

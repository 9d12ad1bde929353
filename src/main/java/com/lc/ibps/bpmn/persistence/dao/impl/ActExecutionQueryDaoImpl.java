/*
 * Read-side MyBatis DAO under the ActExecutionPo namespace. getByInstList sends the instance id
 * list under the key instList to the statement of the same name and returns strings, not entities.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：Activiti 运行时执行表 DAO实现
 * </pre>
 */
@Repository
public class ActExecutionQueryDaoImpl extends MyBatisQueryDaoImpl<String, ActExecutionPo> implements ActExecutionQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return ActExecutionPo.class.getName();
    }

	@Override
	public List<String> getByInstList(List<String> instList) {
		return this.findList("getByInstList", b().a("instList", instList).p());
	}

}

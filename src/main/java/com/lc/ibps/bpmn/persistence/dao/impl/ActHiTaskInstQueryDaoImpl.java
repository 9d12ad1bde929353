/*
 * Read-only MyBatis DAO for history task rows that adds nothing to the inherited queries beyond
 * naming ActHiTaskInstPo's fully qualified class name as its statement namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：Activiti 历史任务表 DAO实现
 * </pre>
 */
@Repository
public class ActHiTaskInstQueryDaoImpl extends MyBatisQueryDaoImpl<String, ActHiTaskInstPo> implements ActHiTaskInstQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return ActHiTaskInstPo.class.getName();
    }

}

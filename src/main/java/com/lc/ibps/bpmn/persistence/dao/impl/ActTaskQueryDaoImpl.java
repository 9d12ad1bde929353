/*
 * Read-only MyBatis DAO for runtime task rows; it only supplies ActTaskPo's fully qualified class
 * name as the statement namespace for the inherited queries.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：Activiti 运行时任务表 DAO实现
 * </pre>
 */
@Repository
public class ActTaskQueryDaoImpl extends MyBatisQueryDaoImpl<String, ActTaskPo> implements ActTaskQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return ActTaskPo.class.getName();
    }

}

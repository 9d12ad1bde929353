package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程任务 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskDaoImpl extends MyBatisDaoImpl<String, BpmTaskPo> implements BpmTaskDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The namespace is BpmTaskPo's fully qualified class name, so moving or renaming that
        // class changes it.
        return BpmTaskPo.class.getName();
    }

}

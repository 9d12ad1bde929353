package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务处理督办 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseDaoImpl extends MyBatisDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskSuperviseQueryDaoImpl, because both use
        // BpmTaskSupervisePo's fully qualified class name.
        return BpmTaskSupervisePo.class.getName();
    }

}

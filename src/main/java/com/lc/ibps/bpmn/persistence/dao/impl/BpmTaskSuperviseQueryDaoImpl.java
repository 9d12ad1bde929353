package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务处理督办 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskSuperviseDaoImpl, because both use
        // BpmTaskSupervisePo's fully qualified class name.
        return BpmTaskSupervisePo.class.getName();
    }

}

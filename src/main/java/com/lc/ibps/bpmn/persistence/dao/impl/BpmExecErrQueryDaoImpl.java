package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：执行出错日志 DAO实现
 * </pre>
 */
@Repository
public class BpmExecErrQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecErrPo> implements BpmExecErrQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmExecErrDaoImpl, because both use BpmExecErrPo's fully
        // qualified class name.
        return BpmExecErrPo.class.getName();
    }

}

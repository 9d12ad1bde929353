package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：执行服务数据 DAO实现
 * </pre>
 */
@Repository
public class BpmExecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecPo> implements BpmExecQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmExecDaoImpl, because both use BpmExecPo's fully
        // qualified class name.
        return BpmExecPo.class.getName();
    }

}

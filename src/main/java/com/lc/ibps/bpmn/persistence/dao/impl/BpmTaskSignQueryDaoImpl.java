package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：会签信息 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskSignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSignPo> implements BpmTaskSignQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskSignDaoImpl, because both use BpmTaskSignPo's
        // fully qualified class name.
        return BpmTaskSignPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务转办委托接收人 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskChangeAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangeAssignPo> implements BpmTaskChangeAssignDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskChangeAssignQueryDaoImpl, because both use
        // BpmTaskChangeAssignPo's fully qualified class name.
        return BpmTaskChangeAssignPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentDefDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：代理的流程定义 DAO实现
 * </pre>
 */
@Repository
public class BpmAgentDefDaoImpl extends MyBatisDaoImpl<String, BpmAgentDefPo> implements BpmAgentDefDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // Statements resolve under BpmAgentDefPo's full name, so the mapper namespace must be kept
        // in step with it.
        return BpmAgentDefPo.class.getName();
    }

}

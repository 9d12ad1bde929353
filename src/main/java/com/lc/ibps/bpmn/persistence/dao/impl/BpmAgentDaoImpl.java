package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程代理 DAO实现
 * </pre>
 */
@Repository
public class BpmAgentDaoImpl extends MyBatisDaoImpl<String, BpmAgentPo> implements BpmAgentDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The mapper namespace is the entity class name; moving BpmAgentPo means changing the
        // mapper namespace with it.
        return BpmAgentPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程代理 DAO实现
 * </pre>
 */
@Repository
public class BpmAgentQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAgentPo> implements BpmAgentQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // Shares BpmAgentDaoImpl's namespace; query and write statements for BpmAgentPo live in
        // the same mapper.
        return BpmAgentPo.class.getName();
    }

}

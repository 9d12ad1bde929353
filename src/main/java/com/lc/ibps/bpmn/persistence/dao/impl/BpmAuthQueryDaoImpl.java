package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程授权 DAO实现
 * </pre>
 */
@Repository
public class BpmAuthQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAuthPo> implements BpmAuthQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // Shares BpmAuthDaoImpl's namespace, so query and write statements come from one mapper.
        return BpmAuthPo.class.getName();
    }

}

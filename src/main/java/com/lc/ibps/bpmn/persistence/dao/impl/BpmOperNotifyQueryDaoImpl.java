package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程办理提醒 DAO实现
 * </pre>
 */
@Repository
public class BpmOperNotifyQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperNotifyPo> implements BpmOperNotifyQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmOperNotifyDaoImpl, because both use BpmOperNotifyPo's
        // fully qualified class name, which changes if it moves.
        return BpmOperNotifyPo.class.getName();
    }

}

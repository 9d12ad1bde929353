package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程办理提醒 DAO实现
 * </pre>
 */
@Repository
public class BpmOperNotifyDaoImpl extends MyBatisDaoImpl<String, BpmOperNotifyPo> implements BpmOperNotifyDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmOperNotifyQueryDaoImpl, because both use
        // BpmOperNotifyPo's fully qualified class name.
        return BpmOperNotifyPo.class.getName();
    }

}

package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程消息提醒接收人 DAO实现
 * </pre>
 */
@Repository
public class BpmOperNotifyRecerQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperNotifyRecerPo> implements BpmOperNotifyRecerQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmOperNotifyRecerDaoImpl, because both use
        // BpmOperNotifyRecerPo's fully qualified class name.
        return BpmOperNotifyRecerPo.class.getName();
    }

}

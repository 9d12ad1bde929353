package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import org.springframework.stereotype.Repository;

import java.util.Date;

/**
 * <pre>
 * 描述：流程消息提醒接收人 DAO实现
 * </pre>
 */
@Repository
public class BpmOperNotifyRecerDaoImpl extends MyBatisDaoImpl<String, BpmOperNotifyRecerPo> implements BpmOperNotifyRecerDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmOperNotifyRecerQueryDaoImpl, taken from
        // BpmOperNotifyRecerPo's class name.
        return BpmOperNotifyRecerPo.class.getName();
    }

	@Override
	public void deleteByMainId(String mainId) {
		this.deleteByKey("deleteByMainId", mainId);
	}

	@Override
	public void read(String id, String uid) {
		// isRead is always "Y" and readTime is the server clock at the call, so callers cannot
		// mark unread or backdate.
		this.updateByKey("read", b().a("notifyId", id).a("receiverId", uid).a("isRead", "Y").a("readTime", new Date()).p());
	}

}

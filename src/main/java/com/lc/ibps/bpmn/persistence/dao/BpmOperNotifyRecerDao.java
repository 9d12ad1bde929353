package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

/**
 * <pre>
 * 描述：流程消息提醒接收人 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmOperNotifyRecerDao extends IDao<String, BpmOperNotifyRecerPo> {

	/**
	 * 按主表（提醒）ID删除接收人
	 */
	void deleteByMainId(String mainId);

	/**
	 * 接收人阅读提醒：id 为提醒ID，uid 为接收人ID
	 */
	void read(String id, String uid);

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

/**
 * <pre>
 * 描述：流程消息提醒接收人 查询对象，用作查询接口
 * </pre>
 */
public interface BpmOperNotifyRecerQueryDao extends IQueryDao<String, BpmOperNotifyRecerPo> {

}

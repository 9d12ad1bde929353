package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

/**
 * <pre>
 * 描述：流程办理提醒 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmOperNotifyDao extends IDao<String, BpmOperNotifyPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

/**
 * <pre>
 * 描述：流程办理提醒 查询对象，用作查询接口
 * </pre>
 */
public interface BpmOperNotifyQueryDao extends IQueryDao<String, BpmOperNotifyPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

/**
 * <pre>
 * 描述：督办接收者 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskSuperviseUserQueryDao extends IQueryDao<String, BpmTaskSuperviseUserPo> {

}

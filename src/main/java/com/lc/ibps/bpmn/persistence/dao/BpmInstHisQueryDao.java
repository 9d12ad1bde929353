package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

/**
 * <pre>
 * 描述：流程实例历史 查询对象，用作查询接口
 * </pre>
 */
public interface BpmInstHisQueryDao extends IQueryDao<String, BpmInstHisPo> {

}

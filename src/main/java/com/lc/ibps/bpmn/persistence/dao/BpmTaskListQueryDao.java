package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;

/**
 * <pre>
 * 描述：任务追踪 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskListQueryDao extends IQueryDao<String, BpmTaskListPo> {

}

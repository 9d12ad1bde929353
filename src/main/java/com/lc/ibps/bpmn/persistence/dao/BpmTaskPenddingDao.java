package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

/**
 * <pre>
 * 描述：待办优化 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskPenddingDao extends IDao<String, BpmTaskPenddingPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

/**
 * <pre>
 * 描述：业务数据关联 查询对象，用作查询接口
 * </pre>
 */
public interface BpmBusRelQueryDao extends IQueryDao<String, BpmBusRelPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

/**
 * <pre>
 * 描述：会签信息 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskSignQueryDao extends IQueryDao<String, BpmTaskSignPo> {

}

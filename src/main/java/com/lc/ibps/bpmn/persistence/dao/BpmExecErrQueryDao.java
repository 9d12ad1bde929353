package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

/**
 * <pre>
 * 描述：执行出错日志 查询对象，用作查询接口
 * </pre>
 */
public interface BpmExecErrQueryDao extends IQueryDao<String, BpmExecErrPo> {

}

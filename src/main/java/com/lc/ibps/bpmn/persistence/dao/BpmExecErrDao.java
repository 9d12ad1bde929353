package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

/**
 * <pre>
 * 描述：执行出错日志 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmExecErrDao extends IDao<String, BpmExecErrPo> {

}

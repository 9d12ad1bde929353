package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

/**
 * <pre>
 * 描述：执行服务数据 查询对象，用作查询接口
 * </pre>
 */
public interface BpmExecQueryDao extends IQueryDao<String, BpmExecPo> {

}

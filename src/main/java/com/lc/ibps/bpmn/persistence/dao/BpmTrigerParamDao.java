package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;

/**
 * <pre>
 * 描述：流程触发参数配置 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTrigerParamDao extends IDao<String, BpmTrigerParamPo> {

}

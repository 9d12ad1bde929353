package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

/**
 * <pre>
 * 描述：流程授权的定义 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmAuthDefDao extends IDao<String, BpmAuthDefPo> {

}

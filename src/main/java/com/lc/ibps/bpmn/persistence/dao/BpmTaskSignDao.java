package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

/**
 * <pre>
 * 描述：会签信息 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskSignDao extends IDao<String, BpmTaskSignPo> {

}

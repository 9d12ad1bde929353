package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

/**
 * <pre>
 * 描述：任务督办历史记录 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskSuperviseRecDao extends IDao<String, BpmTaskSuperviseRecPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

/**
 * <pre>
 * 描述：任务转办委托接收人 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskChangeAssignDao extends IDao<String, BpmTaskChangeAssignPo> {

}

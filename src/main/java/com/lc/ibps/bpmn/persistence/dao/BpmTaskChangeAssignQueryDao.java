package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

/**
 * <pre>
 * 描述：任务转办委托接收人 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskChangeAssignQueryDao extends IQueryDao<String, BpmTaskChangeAssignPo> {

}

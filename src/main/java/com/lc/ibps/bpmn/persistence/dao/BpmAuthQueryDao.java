package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

/**
 * <pre>
 * 描述：流程授权 查询对象，用作查询接口
 * </pre>
 */
public interface BpmAuthQueryDao extends IQueryDao<String, BpmAuthPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;

/**
 * <pre> 
 * 描述：BpmUserRangeDao 查询对象，用作查询接口
 * </pre>
 */
public interface BpmUserRangeQueryDao extends IQueryDao<String, BpmUserRangePo> {

}

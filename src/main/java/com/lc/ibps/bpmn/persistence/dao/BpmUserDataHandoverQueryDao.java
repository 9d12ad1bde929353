package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;

/**
 * <pre> 
 * 描述：BpmUserDataHandoverDao 查询对象，用作查询接口
 * </pre>
 */
public interface BpmUserDataHandoverQueryDao extends IQueryDao<String, BpmUserDataHandoverPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverLogPo;

/**
 * <pre> 
 * 描述：BpmUserDataHandoverLogDao 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmUserDataHandoverLogDao extends IDao<String, BpmUserDataHandoverLogPo> {

}

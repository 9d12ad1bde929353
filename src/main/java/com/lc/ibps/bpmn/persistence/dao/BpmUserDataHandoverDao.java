package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;

/**
 * <pre> 
 * 描述：BpmUserDataHandoverDao 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmUserDataHandoverDao extends IDao<String, BpmUserDataHandoverPo> {

}

package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

/**
 * <pre> 
 * 描述：BpmAutoStartDao 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmAutoStartDao extends IDao<String, BpmAutoStartPo> {

}

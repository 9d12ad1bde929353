package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

/**
 * <pre> 
 * 描述：BpmFormFilterDao 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmFormFilterDao extends IDao<String, BpmFormFilterPo> {

}

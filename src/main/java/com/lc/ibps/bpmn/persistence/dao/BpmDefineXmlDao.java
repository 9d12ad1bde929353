package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

/**
 * <pre>
 * 描述：流程定义xml 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmDefineXmlDao extends IDao<String, BpmDefineXmlPo> {

}

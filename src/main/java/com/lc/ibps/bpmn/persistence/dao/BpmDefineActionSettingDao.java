package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

/**
 * <pre>
 * 描述：流程动作定义 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmDefineActionSettingDao extends IDao<String, BpmDefineActionSettingPo> {

}

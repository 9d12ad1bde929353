package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

/**
 * <pre>
 * 描述：常用语 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmCommonStatmentDao extends IDao<String, BpmCommonStatmentPo> {

}

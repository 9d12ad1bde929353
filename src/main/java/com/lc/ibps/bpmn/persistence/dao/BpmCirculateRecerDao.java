package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;

/**
 * <pre> 
 * 描述：BpmCirculateRecerDao 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmCirculateRecerDao extends IDao<String, BpmCirculateRecerPo> {
	
	/**
	 * 根据主表ID删除
	 * @param mainId
	 */
	public void deleteByMainId(String mainId);
}

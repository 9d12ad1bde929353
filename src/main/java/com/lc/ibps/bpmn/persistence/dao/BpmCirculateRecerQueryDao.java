package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;

import java.util.List;

/**
 * <pre> 
 * 描述：BpmCirculateRecerDao 查询对象，用作查询接口
 * </pre>
 */
public interface BpmCirculateRecerQueryDao extends IQueryDao<String, BpmCirculateRecerPo> {
    
	/**
	 * 根据主表ID查询
	 * @param mainId
	 */
	public List<BpmCirculateRecerPo> findByMainId(String mainId);
	
}

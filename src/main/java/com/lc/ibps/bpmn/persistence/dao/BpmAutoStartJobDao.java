/*
 * Write-side DAO for BpmAutoStartJobPo rows with String IDs.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;

/**
 * <pre> 
 * 描述：BpmAutoStartJobDao 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmAutoStartJobDao extends IDao<String, BpmAutoStartJobPo> {
	
	/**
	 * Deletes all job rows belonging to the given main record.
	 */
	void deleteByMainId(String mainId);
}

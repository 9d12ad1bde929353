/*
 * Write-side DAO for BpmDefineJumpRangePo rows with String IDs.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

/**
 * <pre> 
 * 描述：BpmDefineJumpRangeDao 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmDefineJumpRangeDao extends IDao<String, BpmDefineJumpRangePo> {
	
	/**
	 * Takes a process definition ID and deletes that definition's jump-range rows.
	 */
	public void deleteJumpRangeByDefId(String id);

}

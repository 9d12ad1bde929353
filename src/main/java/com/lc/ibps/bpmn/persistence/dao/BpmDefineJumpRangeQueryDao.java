/*
 * Read-side DAO for BpmDefineJumpRangePo rows, queried by definition and node.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

import java.util.List;

/**
 * <pre> 
 * 描述：BpmDefineJumpRangeDao 查询对象，用作查询接口
 * </pre>
 */
public interface BpmDefineJumpRangeQueryDao extends IQueryDao<String, BpmDefineJumpRangePo> {
	
	/**
	 * Returns a single row for each definition and node pair.
	 */
	public BpmDefineJumpRangePo getByDefIdNodeId(String defId, String nodeId);
	
	/**
	 * Returns every jump-range row of one definition.
	 */
	public List<BpmDefineJumpRangePo> findByDefId(String defId);

}

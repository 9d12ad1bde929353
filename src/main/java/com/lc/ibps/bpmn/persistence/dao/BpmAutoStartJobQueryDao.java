/*
 * Read-side DAO for BpmAutoStartJobPo rows, adding a lookup by parent ID.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;

import java.util.List;

/**
 * <pre> 
 * 描述：BpmAutoStartJobDao 查询对象，用作查询接口
 * </pre>
 */
public interface BpmAutoStartJobQueryDao extends IQueryDao<String, BpmAutoStartJobPo> {

	/**
	 * Returns the job rows belonging to one main record.
	 */
	List<BpmAutoStartJobPo> findByMainId(String mainId);

}

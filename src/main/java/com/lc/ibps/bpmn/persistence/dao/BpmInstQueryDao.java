package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程实例 查询对象，用作查询接口
 * </pre>
 */
public interface BpmInstQueryDao extends IQueryDao<String, BpmInstPo> {

	/**
	 * 实例ID列表对应的引擎实例ID（BPMN_INST_ID_）
	 */
	List<String> findInstIdsByIds(List<String> ids);

	/**
	 * 用户近7天每天发起的实例数（day, count）
	 */
	List<Map<String, Object>> findRequestIn7Days(String userId);

	/**
	 * 用户近7天每天办结的实例数（day, count）
	 */
	List<Map<String, Object>> findCompletedIn7Days(String userId);

	/**
	 * 运行中实例按流程统计（参数 actRights, isNeedRight）
	 */
	List<RunningStatVO> queryRunningStat(QueryFilter queryFilter);

}

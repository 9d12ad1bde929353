package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

/**
 * <pre>
 * 描述：审批意见 查询对象，用作查询接口
 * </pre>
 */
public interface BpmApproveQueryDao extends IQueryDao<String, BpmApprovePo> {

	/**
	 * 实例的父实例ID（SUP_INST_ID_），无则 null
	 */
	String getSupInstByInstId(String instId);

	/**
	 * 父实例的子实例ID列表
	 */
	List<String> getBySupInstId(String supInstId);

}

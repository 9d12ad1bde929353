package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import java.util.List;

public interface BpmCommonStatmentRepository extends IRepository<String, BpmCommonStatmentPo, BpmCommonStatment> {

	/**
	 * Every parameter is a String. isDefault takes the same Y/N string that BpmCommonStatmentPo
	 * holds.
	 */
	List<BpmCommonStatmentPo> findByParams(String action, String userId, String value, String isDefault);

	List<BpmCommonStatmentPo> queryIncludeNull(QueryFilter queryFilter);

	List<BpmCommonStatmentPo> findCommonByActionIsDefaultId(String action, String userId, String id, String isDefault);

	BpmCommonStatmentPo getByIdAndUserId(String id, String userId);

	/**
	 * Same parameters as findByParams, plus an id that is passed separately.
	 */
	List<BpmCommonStatmentPo> findByParamsOutOfMyself(String action, String userId, String value, String isDefault, String id);

	List<BpmCommonStatmentPo> findByActionAndUserId(String action, String userId);
}

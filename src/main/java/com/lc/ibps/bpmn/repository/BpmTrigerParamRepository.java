package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTrigerParam;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import java.util.List;

public interface BpmTrigerParamRepository extends IRepository<String, BpmTrigerParamPo, BpmTrigerParam> {

	/**
	 * Returns all parameter rows sharing the given main id, as a list.
	 */
	List<BpmTrigerParamPo> findByMainId(String mainId);
}

/*
 * Declares a String-keyed repository for BpmDefineActionSetting rows. It adds list lookups by
 * definition id, by definition and node id, and by execution context.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefineActionSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import java.util.List;

public interface BpmDefineActionSettingRepository extends IRepository<String, BpmDefineActionSettingPo, BpmDefineActionSetting> {

	List<BpmDefineActionSettingPo> findByDefId(String defId);

	List<BpmDefineActionSettingPo> findByDefIdNodeId(String defId, String nodeId);

	/**
	 * Filters on four strings at once: type, process definition id, node id and action name.
	 */
	List<BpmDefineActionSettingPo> findByExecute(String type, String procDefId, String nodeId, String actionName);
}

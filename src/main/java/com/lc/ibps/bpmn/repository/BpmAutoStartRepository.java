/*
 * Declares a String-keyed repository for BpmAutoStart objects. It adds a single-object cascade
 * load by id, a single lookup by definition id, and a list filtered by group, job name and trigger
 * name strings.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAutoStart;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

public interface BpmAutoStartRepository extends IRepository<String, BpmAutoStartPo, BpmAutoStart> {

	BpmAutoStartPo loadCascade(String id);

	BpmAutoStartPo getByDefId(String defId);

	List<BpmAutoStartPo> filterByQuartzParams(String group, String jobName, String trigName);

}

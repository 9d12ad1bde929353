/*
 * Repository for task reminder records (BpmTaskReminderRecPo). It counts reminders for a task
 * (optionally for one user), maps process instances to remind counts for a user, returns the
 * latest reminder for a task and user, and lists all reminders for a task. findRemindTimesByUserId
 * passes the extra name "findRemindTimesByUserIdCache" to findByKey. evict clears the plain key
 * and a key built from the same name, so both cached entries go together.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * <pre>
 * 描述：催办记录表 处理实现类
 * </pre>
 */
@Repository
public class BpmTaskReminderRecRepositoryImpl extends AbstractRepository<String, BpmTaskReminderRecPo, BpmTaskReminderRec> implements BpmTaskReminderRecRepository{

	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;

	@Autowired
	public void setBpmTaskReminderRecQueryDao(BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao) {
		this.bpmTaskReminderRecQueryDao = bpmTaskReminderRecQueryDao;
	}

	@Override
	public Class<BpmTaskReminderRecPo> getPoClass() {
		return BpmTaskReminderRecPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmTaskReminderRecPo> getQueryDao() {
		return bpmTaskReminderRecQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public int getAmountByUserTaskId(String taskId, String userId,int remindType) {
		return bpmTaskReminderRecQueryDao.getAmountByUserTaskId(taskId, userId, remindType);
	}
	
	@Override
	public Map<String, Integer> findRemindTimesByUserId(String userId,
			List<String> instIds) {
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		// Unlike the other lookups, this one passes a third name, which evict also uses to build a
		// second key.
		List<BpmTaskReminderRecPo> list = super.findByKey("findRemindTimesByUserId", "findRemindTimesByUserId",
				"findRemindTimesByUserIdCache", b().a("userId", userId).a("instIds", instIds).p());
		
		if(BeanUtils.isNotEmpty(list)){
			for(BpmTaskReminderRecPo po:list){
				// Maps process instance id to remind times. If two rows share an instance id, the
				// later row overwrites the earlier one.
				map.put(po.getProcInstId(), po.getRemindTimes());
			}
		}
		// Returns null rather than an empty map when nothing is found, so callers must check for
		// null.
		return BeanUtils.isNotEmpty(map) ? map : null;
	}
	
	@Override
	public int getAmountByTaskId(String taskId, Short remindType) {
		// Calls the same DAO count as getAmountByUserTaskId but passes null as the user id.
		return bpmTaskReminderRecQueryDao.getAmountByUserTaskId(taskId, null, remindType);
	}

	@Override
	public BpmTaskReminderRecPo getLastReminderRec(String bpmTaskId, String userId) {
		List<BpmTaskReminderRecPo> list = super.findByKey("findLastReminderRec","findIds4LastReminderRec",b().a("taskId", bpmTaskId).a("userId", userId).p());
		// "Last" means the first element of the list as the query returns it. When there are no
		// rows, the result is null.
		return BeanUtils.isNotEmpty(list) ? list.get(0) : null;
	}


	@Override
	public List<BpmTaskReminderRecPo> findByTaskId(String taskId) {
		List<BpmTaskReminderRecPo> list = super.findByKey("findByTaskId","findIdsByTaskId",b().a("taskId", taskId).p());
		return list;
	}

	@Override
	public void evict(String pk) {
		super.evict(pk);
		// The second key combines pk with the name findRemindTimesByUserId passes to findByKey, so
		// that entry is cleared together with the plain one.
		super.evict(StringUtil.build(pk,"findRemindTimesByUserIdCache"));
	}
}

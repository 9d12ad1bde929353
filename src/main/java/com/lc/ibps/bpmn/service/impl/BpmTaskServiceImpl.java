/*
 * Lists a task's executors from its assignment records, as maps holding a type and an id.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.service.BpmTaskService;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务查询服务：任务的执行人取自任务的指派记录（BPM_TASK_ASSIGN）。
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmTaskServiceImpl implements BpmTaskService {

	private BpmTaskAssignRepository bpmTaskAssignRepository;

	@Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}

	/**
	 * 指派记录的类型为 employee 的是用户（type="user"），其它（org、position、role、group……）
	 * 是参与者（type="party"，partyType 为记录的类型）；相同的执行人只列一次。
	 */
	@Override
	public List<Map<String, String>> getUserByTask(String taskId) {
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		// A blank task id, or a task with no assignments, yields an empty list.
		if (StringUtil.isBlank(taskId)) {
			return users;
		}
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(taskId);
		if (BeanUtils.isEmpty(assigns)) {
			return users;
		}
		// Duplicates are dropped on type plus executor, keeping first-seen order, so one id under
		// two types appears twice. For example, (u1, user type), (u1, user type) and (o1, org)
		// give two entries.
		Set<String> added = new LinkedHashSet<String>();
		for (BpmTaskAssignPo assign : assigns) {
			String executor = assign.getExecutor();
			if (StringUtil.isBlank(executor)) {
				continue;
			}
			// A blank type is treated as PartyUtil.PARTY_USER, so such a record is reported as a
			// user; records with a blank executor were skipped just before this.
			String type = StringUtil.isBlank(assign.getType()) ? PartyUtil.PARTY_USER : assign.getType();
			if (!added.add(type + ":" + executor)) {
				continue;
			}
			Map<String, String> user = new HashMap<String, String>();
			// Users carry only type and id; other types add partyType holding the record's type.
			if (PartyUtil.PARTY_USER.equals(type)) {
				user.put("type", "user");
			} else {
				user.put("type", "party");
				user.put("partyType", type);
			}
			user.put("id", executor);
			users.add(user);
		}
		return users;
	}

}

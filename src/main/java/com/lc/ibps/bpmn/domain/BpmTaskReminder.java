/*
 * Keeps task reminders of a process definition, each optionally carrying one supervise record that
 * in turn lists supervise users. Writes go through createCascade and deleteCascade so the three
 * levels are stored or removed together: save replaces a node's reminders from designer input,
 * copyReminder and importReminder clone reminders onto another definition, and removeReminders
 * either prunes reminders of dropped nodes or copies surviving ones from the previous definition.
 * Cached under the definition cache, unlike the running-task domains.
 */
package com.lc.ibps.bpmn.domain;

import java.util.List;
import java.util.Set;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

/**
 * BpmTaskReminder 领域对象
 */
@Service
public class BpmTaskReminder extends AbstractDomain<String, BpmTaskReminderPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskReminderDao bpmTaskReminderDao;
	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;

	@Autowired
	public void setBpmTaskReminderDao(BpmTaskReminderDao bpmTaskReminderDao) {
		this.bpmTaskReminderDao = bpmTaskReminderDao;
	}

	@Autowired
	public void setBpmTaskReminderQueryDao(BpmTaskReminderQueryDao bpmTaskReminderQueryDao) {
		this.bpmTaskReminderQueryDao = bpmTaskReminderQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmTaskReminderPo> getPoClass() {
		return BpmTaskReminderPo.class;
	}

	@Override
	protected IDao<String, BpmTaskReminderPo> getInternalDao() {
		return bpmTaskReminderDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderPo> getInternalQueryDao() {
		return bpmTaskReminderQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmTaskReminderRepository bpmTaskReminderRepository;
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;
	private BpmTaskSupervise bpmTaskSuperviseDomain;
	private BpmTaskSuperviseUser bpmTaskSuperviseUserDomain;

	@Autowired
	public void setBpmTaskReminderRepository(BpmTaskReminderRepository bpmTaskReminderRepository) {
		this.bpmTaskReminderRepository = bpmTaskReminderRepository;
	}

	@Autowired
	public void setBpmTaskSuperviseRepository(BpmTaskSuperviseRepository bpmTaskSuperviseRepository) {
		this.bpmTaskSuperviseRepository = bpmTaskSuperviseRepository;
	}

	@Autowired
	public void setBpmTaskSuperviseDomain(BpmTaskSupervise bpmTaskSuperviseDomain) {
		this.bpmTaskSuperviseDomain = bpmTaskSuperviseDomain;
	}

	@Autowired
	public void setBpmTaskSuperviseUserDomain(BpmTaskSuperviseUser bpmTaskSuperviseUserDomain) {
		this.bpmTaskSuperviseUserDomain = bpmTaskSuperviseUserDomain;
	}

	/**
	 * 催办及其督办（含督办人）一起保存
	 */
	private void createCascade(BpmTaskReminderPo po, String defId) {
		// The supervise is read before create because the PO itself becomes the stored record; its
		// incoming id is dropped so create is not handed the source id, and the supervise then
		// links to whatever id the PO holds after create.
		BpmTaskSupervisePo supervise = po.getSupervise();
		po.setId(null);
		po.setProcDefId(defId);
		create(po);
		if (supervise == null) {
			return;
		}
		List<BpmTaskSuperviseUserPo> users = supervise.getBpmTaskSuperviseUserList();
		// Same pattern one level down: the supervise id is dropped and it points at the reminder,
		// then each user is cleared and pointed at the supervise. Source objects are mutated in
		// place, including repository results passed in by copyReminder.
		supervise.setId(null);
		supervise.setReminderId(po.getId());
		bpmTaskSuperviseDomain.create(supervise);
		if (BeanUtils.isEmpty(users)) {
			return;
		}
		for (BpmTaskSuperviseUserPo user : users) {
			user.setId(null);
			user.setSuperviseId(supervise.getId());
			bpmTaskSuperviseUserDomain.create(user);
		}
	}

	/**
	 * 删除催办及其督办
	 */
	private void deleteCascade(BpmTaskReminderPo po) {
		// Children go before their parent: supervise users, then each supervise, then the reminder
		// itself. Users come from the list each supervise record carries.
		List<BpmTaskSupervisePo> supervises = bpmTaskSuperviseRepository.findByReminderId(po.getId());
		if (BeanUtils.isNotEmpty(supervises)) {
			for (BpmTaskSupervisePo supervise : supervises) {
				List<BpmTaskSuperviseUserPo> users = supervise.getBpmTaskSuperviseUserList();
				if (BeanUtils.isNotEmpty(users)) {
					for (BpmTaskSuperviseUserPo user : users) {
						bpmTaskSuperviseUserDomain.delete(user.getId());
					}
				}
				bpmTaskSuperviseDomain.delete(supervise.getId());
			}
		}
		delete(po.getId());
	}

	/**
	 * 保存设计器提交的节点催办：按节点覆盖
	 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		if (BeanUtils.isEmpty(nodes)) {
			return;
		}
		for (BpmDefineNode node : nodes) {
			List<BpmTaskReminderPo> reminders = node.getReminders();
			// A null list means the node sent no reminders and its stored ones stay; an empty list
			// still deletes the old ones and creates none.
			if (reminders == null) {
				continue;
			}
			List<BpmTaskReminderPo> olds = bpmTaskReminderRepository.findByDefIdAndNodeId(defId, node.getId());
			if (BeanUtils.isNotEmpty(olds)) {
				for (BpmTaskReminderPo old : olds) {
					deleteCascade(old);
				}
			}
			for (BpmTaskReminderPo reminder : reminders) {
				// The node id is stamped from the node, overriding any value in the submitted
				// reminder.
				reminder.setNodeId(node.getId());
				createCascade(reminder, defId);
			}
		}
	}

	public void copyReminder(String oldDefId, String newDefId) {
		List<BpmTaskReminderPo> list = bpmTaskReminderRepository.findByDefId(oldDefId);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmTaskReminderPo po : list) {
			createCascade(po, newDefId);
		}
	}

	/**
	 * 从导入的流程导入催办
	 */
	public void importReminder(BpmDefinePo bpmDef, String defId) {
		List<BpmTaskReminderPo> list = bpmDef.getReminders();
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmTaskReminderPo po : list) {
			createCascade(po, defId);
		}
	}

	/**
	 * 无旧流程ID时删除节点不在集合中的催办，否则从旧流程复制节点在集合中的催办
	 */
	public void removeReminders(String defId, String oldDefId, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		// Without an old definition the reminders of defId are pruned: with nodeIdSet {A, B},
		// reminders on A and C lead to C's being cascade-deleted.
		if (StringUtil.isBlank(oldDefId)) {
			List<BpmTaskReminderPo> list = bpmTaskReminderRepository.findByDefId(defId);
			if (BeanUtils.isEmpty(list)) {
				return;
			}
			for (BpmTaskReminderPo po : list) {
				if (!nodeIdSet.contains(po.getNodeId())) {
					deleteCascade(po);
				}
			}
			return;
		}
		// The old definition's reminders are read between setForUpdate and removeForUpdate, then
		// those on nodes in nodeIdSet are created under defId; nothing is deleted in this branch.
		bpmTaskReminderRepository.setForUpdate();
		List<BpmTaskReminderPo> list = bpmTaskReminderRepository.findByDefId(oldDefId);
		bpmTaskReminderRepository.removeForUpdate();
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmTaskReminderPo po : list) {
			if (nodeIdSet.contains(po.getNodeId())) {
				createCascade(po, defId);
			}
		}
	}
}

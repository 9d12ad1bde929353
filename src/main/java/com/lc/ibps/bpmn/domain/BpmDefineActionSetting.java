/*
 * Domain service for the per-node action settings of a process definition. save replaces each
 * submitted node's settings by deleting the old rows and creating the new ones.
 * copyBpmActionSetting and importBpmActionSetting create fresh rows under another definition.
 * handleActionSetting either prunes the settings of nodes no longer present or copies matching
 * nodes' settings from an older definition, and removeBpmActionSetting deletes a definition's
 * settings. Reads go through the repository, writes go through the base create and delete, and IDs
 * are cleared before each create.
 */
package com.lc.ibps.bpmn.domain;

import java.util.List;
import java.util.Set;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineActionSettingRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

/**
 * BpmDefineActionSetting 领域对象
 */
@Service
public class BpmDefineActionSetting extends AbstractDomain<String, BpmDefineActionSettingPo> {

	private static final long serialVersionUID = 1L;

	private BpmDefineActionSettingDao bpmDefineActionSettingDao;
	private BpmDefineActionSettingQueryDao bpmDefineActionSettingQueryDao;

	@Autowired
	public void setBpmDefineActionSettingDao(BpmDefineActionSettingDao bpmDefineActionSettingDao) {
		this.bpmDefineActionSettingDao = bpmDefineActionSettingDao;
	}

	@Autowired
	public void setBpmDefineActionSettingQueryDao(BpmDefineActionSettingQueryDao bpmDefineActionSettingQueryDao) {
		this.bpmDefineActionSettingQueryDao = bpmDefineActionSettingQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmDefineActionSettingPo> getPoClass() {
		return BpmDefineActionSettingPo.class;
	}

	@Override
	protected IDao<String, BpmDefineActionSettingPo> getInternalDao() {
		return bpmDefineActionSettingDao;
	}

	@Override
	protected IQueryDao<String, BpmDefineActionSettingPo> getInternalQueryDao() {
		return bpmDefineActionSettingQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmDefineActionSettingRepository bpmDefineActionSettingRepository;

	@Autowired
	public void setBpmDefineActionSettingRepository(BpmDefineActionSettingRepository bpmDefineActionSettingRepository) {
		this.bpmDefineActionSettingRepository = bpmDefineActionSettingRepository;
	}

	/**
	 * 保存设计器提交的节点动作设置：按节点覆盖
	 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		// A null or empty node list changes nothing; a node missing from the list keeps its stored
		// settings.
		if (BeanUtils.isEmpty(nodes)) {
			return;
		}
		for (BpmDefineNode node : nodes) {
			// Old rows are deleted for every listed node, so a node submitted without settings
			// ends up with none.
			List<BpmDefineActionSettingPo> olds = bpmDefineActionSettingRepository.findByDefIdNodeId(defId, node.getId());
			if (BeanUtils.isNotEmpty(olds)) {
				for (BpmDefineActionSettingPo old : olds) {
					delete(old.getId());
				}
			}
			List<BpmDefineActionSettingPo> settings = node.getActionSettings();
			if (BeanUtils.isEmpty(settings)) {
				continue;
			}
			for (BpmDefineActionSettingPo setting : settings) {
				// Clearing the ID and forcing the definition and node IDs makes each submitted
				// setting a new row under this node, whatever IDs it carried.
				setting.setId(null);
				setting.setProcDefId(defId);
				setting.setNodeId(node.getId());
				create(setting);
			}
		}
	}

	/**
	 * 复制流程的动作设置到新流程
	 */
	public void copyBpmActionSetting(String oldDefId, String newDefId) {
		// The loaded objects are reused with cleared IDs and the new definition ID, so the source
		// rows stay and copies are created.
		List<BpmDefineActionSettingPo> list = bpmDefineActionSettingRepository.findByDefId(oldDefId);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmDefineActionSettingPo po : list) {
			po.setId(null);
			po.setProcDefId(newDefId);
			create(po);
		}
	}

	/**
	 * 无旧流程ID时删除节点不在集合中的设置，否则从旧流程复制节点在集合中的设置
	 */
	public void handleActionSetting(String defId, String oldDefId, Set<String> nodeIdSet) {
		// Prune mode when oldDefId is blank. Example: stored nodes A, B and C with nodeIdSet {A,
		// C} delete B's settings. nodeIdSet must not be null whenever settings exist.
		if (StringUtil.isBlank(oldDefId)) {
			List<BpmDefineActionSettingPo> list = bpmDefineActionSettingRepository.findByDefId(defId);
			if (BeanUtils.isEmpty(list)) {
				return;
			}
			for (BpmDefineActionSettingPo po : list) {
				if (!nodeIdSet.contains(po.getNodeId())) {
					delete(po.getId());
				}
			}
			return;
		}
		// The old-definition read is bracketed by setForUpdate and removeForUpdate on the
		// repository, and the pair encloses only this one query.
		bpmDefineActionSettingRepository.setForUpdate();
		List<BpmDefineActionSettingPo> list = bpmDefineActionSettingRepository.findByDefId(oldDefId);
		bpmDefineActionSettingRepository.removeForUpdate();
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// Copy mode copies only nodes in nodeIdSet onto defId. Settings already on defId are not
		// removed first, so a repeated call creates a second set of rows.
		for (BpmDefineActionSettingPo po : list) {
			if (!nodeIdSet.contains(po.getNodeId())) {
				continue;
			}
			po.setId(null);
			po.setProcDefId(defId);
			create(po);
		}
	}

	/**
	 * 从导入的流程导入动作设置
	 */
	public void importBpmActionSetting(BpmDefinePo bpmDef) {
		List<BpmDefineActionSettingPo> list = bpmDef.getBpmDefineActionSettingList();
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmDefineActionSettingPo po : list) {
			// Imported rows get fresh IDs and are bound to the imported definition's ID.
			po.setId(null);
			po.setProcDefId(bpmDef.getDefId());
			create(po);
		}
	}

	/**
	 * 删除流程的动作设置
	 */
	public void removeBpmActionSetting(String defId) {
		// Rows are deleted one at a time; a definition with no settings is a no-op.
		List<BpmDefineActionSettingPo> list = bpmDefineActionSettingRepository.findByDefId(defId);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmDefineActionSettingPo po : list) {
			delete(po.getId());
		}
	}
}

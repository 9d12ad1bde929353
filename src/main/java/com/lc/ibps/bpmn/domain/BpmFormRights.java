/*
 * Keeps a process definition's form permission rows, at flow-wide, instance and per-node scope, in
 * step with the permissions held by the form permission service. Saving a definition's settings
 * walks the global form, the instance form and each node. For each one it first resets the old
 * permission in the form service and deletes the stored rows, and then, if the form's edit rights
 * are JSON, sends them to the form service and stores a new row. The copy and import paths
 * re-point existing rows at the new definition before creating them. Reads of an old definition's
 * rows in these paths are wrapped in setForUpdate and removeForUpdate.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;
import com.lc.ibps.form.api.IFormRightsMgrService;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程表单权限表 领域模型实现类
 * </pre>
 */
@Service
public class BpmFormRights extends AbstractDomain<String, BpmFormRightsPo> {
	
	private static final long serialVersionUID = -5285115432766630003L;
	
	private BpmFormRightsDao bpmFormRightsDao;
	
	private BpmFormRightsQueryDao bpmFormRightsQueryDao;
	
	private BpmFormRightsRepository bpmFormRightsRepository;
	
	private IFormRightsMgrService formRightsMgrService;

	/**
	 * Injected lazily (see the setter below); it is used only to turn a definition id into its key
	 * in getPrimaryPermission.
	 */
	private BpmDefineRepository bpmDefineRepository;
	
	/**
	 * 注入
	 */
	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setFormRightsMgrService(IFormRightsMgrService formRightsMgrService) {
		this.formRightsMgrService = formRightsMgrService;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmFormRightsDao(BpmFormRightsDao bpmFormRightsDao) {
		this.bpmFormRightsDao = bpmFormRightsDao;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmFormRightsQueryDao(BpmFormRightsQueryDao bpmFormRightsQueryDao) {
		this.bpmFormRightsQueryDao = bpmFormRightsQueryDao;
	}
	/**
	 * 注入
	 */
	@Autowired
	public void setBpmFormRightsRepository(BpmFormRightsRepository bpmFormRightsRepository) {
		this.bpmFormRightsRepository = bpmFormRightsRepository;
	}

	@Override
	protected void init() {
		
	}

	@Override
	public Class<BpmFormRightsPo> getPoClass() {
		return BpmFormRightsPo.class;
	}

	@Override
	protected IDao<String, BpmFormRightsPo> getInternalDao() {
		return bpmFormRightsDao;
	}

	@Override
	protected IQueryDao<String, BpmFormRightsPo> getInternalQueryDao() {
		return bpmFormRightsQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Returns the same cache name as BpmGuide.
		return "ibps.bpm.def";
	}

	/**
	 * Finds rows by all three keys and deletes them one id at a time through the base delete. No
	 * match returns with no effect. nodeId is null for the flow and instance scopes and is passed
	 * to the repository as it is.
	 */
	public void deleteByProcNodeId(String defId, String nodeId, String rightsType) {
		List<BpmFormRightsPo> list = bpmFormRightsRepository.findByDefIdAndNodeIdAndRightsType(defId, nodeId, rightsType);
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmFormRightsPo po : list) {
			delete(po.getId()); 
		}
	}
	
	/**
	 * 复制权限到新的key定义上
	 * @param oldDefId
	 * @param newDefKey
	 * @param newDefId
	 * @param oldDefKey
	 */
	public void copyFormRights(String oldDefId, String newDefKey, String newDefId, String oldDefKey) {
		// The form-side permissions are copied by flow key first; the stored rows for the old
		// definition id are copied after that.
		BpmFormPermissionVo vo = new BpmFormPermissionVo(oldDefKey, newDefKey);
		formRightsMgrService.copyPermissionByFlowKey(vo);
		
		// The for-update mode is set only around the read of the old rows and is cleared before
		// the inserts.
		bpmFormRightsRepository.setForUpdate();
		List<BpmFormRightsPo> formRights = bpmFormRightsRepository.findByDefId(oldDefId);
		bpmFormRightsRepository.removeForUpdate();
		if(BeanUtils.isNotEmpty(formRights)){
			for (BpmFormRightsPo formRight : formRights) {
				// The id is cleared and the definition id replaced, so the copies carry none of
				// the old definition's keys.
				formRight.setId(null);
				formRight.setProcDefId(newDefId);
			}
			createBatch(formRights);
		}
	}
	
	/**
	 * 保存表单权限
	 * @param setting
	 */
	public void saveFormRights(String defId, BpmDefineSetting setting) {
		// The global form is saved with no node id under scope "flow"; the instance form is
		// handled the same way under scope "inst".
		if( BeanUtils.isNotEmpty(setting.getGlobal()) && BeanUtils.isNotEmpty(setting.getGlobal().getGlobalForm())){
			IForm frm = setting.getGlobal().getGlobalForm();
			saveFormRights(defId, null, "flow", frm);
		}
		if( BeanUtils.isNotEmpty(setting.getGlobal()) && BeanUtils.isNotEmpty(setting.getGlobal().getInstForm())){
			IForm frm = setting.getGlobal().getInstForm();
			saveFormRights(defId, null, "inst", frm);
		}
		if(BeanUtils.isNotEmpty(setting.getNodes())){
			List<BpmDefineNode> nodes = setting.getNodes();
			for (BpmDefineNode node : nodes) {
				// A node without a form still has its earlier node rights reset and deleted, so
				// none are left behind.
				if(BeanUtils.isEmpty(node.getForm())){
					removeFormRights(defId, node.getId(), "node");
					continue;
				}
				IForm frm = node.getForm();
				saveFormRights(defId, node.getId(), "node", frm);
			}
		}
	}
	
	/**
	 * 保存表单权限
	 * @param nodeId
	 * @param frm
	 */
	private void saveFormRights(String defId, String nodeId, String rightsType, IForm frm) {
		// Removal runs first, so old rights are cleared even when the new rights text turns out
		// not to be JSON. In that case nothing new is stored.
		removeFormRights(defId, nodeId, rightsType);
		
		String formRights = frm.getEditFormRights();
		if(!JacksonUtil.isJson(formRights)){
			return;
		}
		// The form service gets the same JSON text that is stored in the row's permission column.
		formRightsMgrService.saveFlowPermission(new PermissionVo(formRights));
		
		BpmFormRightsPo po = new BpmFormRightsPo();
		po.setProcDefId(defId);
		po.setNodeId(nodeId);
		po.setRightsType(rightsType);
		po.setPermission(formRights);
		create(po);
	}

	/**
	 * 删除权限
	 * @param nodeId
	 */
	public void removeFormRights(String defId, String nodeId, String rightsType) {
		// Resets by a key built from the definition, node and scope rather than from any stored
		// permission, so the reset is requested even when no local row exists. Local rows are
		// deleted afterwards.
		String formRights = getPrimaryPermission(defId, nodeId, rightsType);
		formRightsMgrService.resetFlowPermission(new PermissionVo(formRights));
		
		deleteByProcNodeId(defId, nodeId, rightsType);
	}
	/**
	 * 获取主键权限
	 * @param defId
	 * @param nodeId
	 * @param rightsType
	 * @return
	 */
	private String getPrimaryPermission(String defId, String nodeId, String rightsType) {
		// Loads the definition only to read its key. The map's flowKey, parentFlowKey (null),
		// nodeId and rightsScope are serialised into the JSON that the form service uses to find
		// the permission.
		BpmDefinePo definePo = bpmDefineRepository.get(defId);
		
		Map<String, Object> permissionMap = new HashMap<String, Object>();
		permissionMap.put("flowKey", definePo.getDefKey());
		permissionMap.put("parentFlowKey", null);
		permissionMap.put("nodeId", nodeId);
		permissionMap.put("rightsScope", rightsType);
		
		String formRights = JacksonUtil.toJsonString(permissionMap);
		return formRights;
	}
	
	/**
	 * Form-side rights have their ids cleared and go to the form service. Local rows have their
	 * ids cleared and are re-pointed at bpmDef's definition id before the batch create.
	 */
	public void importFormRights(BpmDefinePo bpmDef) {
		
		List<FormRightsPo> formRights = bpmDef.getFormRightsList();
		if(BeanUtils.isNotEmpty(formRights)){
			for (FormRightsPo formRightsPo : formRights) {
				formRightsPo.setId(null);
			}
			formRightsMgrService.saveFormRights(formRights);
		}
		List<BpmFormRightsPo> bpmFormRights = bpmDef.getBpmFormRightsList();
		if(BeanUtils.isNotEmpty(bpmFormRights)){
			for (BpmFormRightsPo bpmFormRightsPo : bpmFormRights) {
				bpmFormRightsPo.setId(null);
				bpmFormRightsPo.setProcDefId(bpmDef.getDefId());
			}
			createBatch(bpmFormRights);
		}
	}
	
	/**
	 * A blank oldDefId prunes the rows of defId itself. Otherwise the rows of oldDefId are read
	 * and chosen ones are copied onto defId. No rows found returns early in both branches.
	 */
	public void removeFormRights(String defId, String oldDefId,
			Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		List<BpmFormRightsPo> bpmFormRights = null;
		// 直接从旧流程中删除节点相关的权限
		if (StringUtil.isBlank(oldDefId)) {
			bpmFormRights = bpmFormRightsRepository.findByDefId(defId);
			if (BeanUtils.isEmpty(bpmFormRights)) {
				return;
			}
			removeFormRights(nodeIdSetAll, nodeIdSet, bpmFormRights);
		} else {
			bpmFormRightsRepository.setForUpdate();
			bpmFormRights = bpmFormRightsRepository.findByDefId(oldDefId);
			bpmFormRightsRepository.removeForUpdate();
			if (BeanUtils.isEmpty(bpmFormRights)) {
				return;
			}
			copyFormRights(defId, nodeIdSetAll, nodeIdSet, bpmFormRights);
		}
	}
	/**
	 * 直接从旧流程中删除节点相关的权限
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param bpmFormRights
	 */
	private void removeFormRights(Set<String> nodeIdSetAll, Set<String> nodeIdSet, 
			List<BpmFormRightsPo> bpmFormRights) {
		for (BpmFormRightsPo bpmFormRight : bpmFormRights) {
			// Rows that are not node rights, and node rows whose node is still in nodeIdSet, are
			// kept. For example, with nodeIdSet {a, b}, a node row for c is reset in the form
			// service and deleted.
			if (!"node".equals(bpmFormRight.getRightsType()) || nodeIdSet.contains(bpmFormRight.getNodeId())) {
				continue;
			}
			removeFormRights(bpmFormRight.getProcDefId(), bpmFormRight.getNodeId(), bpmFormRight.getRightsType());
		}
	}
	/**
	 * 同时复制节点和权限数据到新流程节点
	 * @param defId
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param bpmFormRights
	 */
	private void copyFormRights(String defId, Set<String> nodeIdSetAll, 
			Set<String> nodeIdSet, List<BpmFormRightsPo> bpmFormRights) {
		for (BpmFormRightsPo bpmFormRight : bpmFormRights) {
			// Only flow rows and rows whose node is in nodeIdSet are copied. For example, a node
			// row for c when nodeIdSet is {a, b} stays behind with the old definition.
			if ("flow".equals(bpmFormRight.getRightsType()) || nodeIdSet.contains(bpmFormRight.getNodeId())) {
				formRightsMgrService.saveFlowPermission(new PermissionVo(bpmFormRight.getPermission()));
				// Here each copy gets a fresh id from UniqueIdUtil instead of a cleared one. The
				// row object read from the old definition is changed in place and then inserted.
				bpmFormRight.setId(UniqueIdUtil.getId());
				bpmFormRight.setProcDefId(defId);
				create(bpmFormRight);
			}
		}
	}
}

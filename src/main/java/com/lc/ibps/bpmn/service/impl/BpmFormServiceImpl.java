/*
 * Builds the form options JSON carried on a task finish command: the form in use, its rights
 * scope, the flow and parent flow keys, the bound business object and the resolved permission.
 * setFormOptions chooses the form, and getParentFlowKey finds the parent flow of a sub-process
 * instance. getPermission looks first in the flow's own form rights and then in the form module's
 * rights by flow key. Permission JSON is parsed with toJsonValue and matched against the parent
 * flow key, with blank or local_ entries as the fallback.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IFormRightsService;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程表单服务。
 * <p>
 * 表单选项（formOptions）为 JSON 对象：节点实际使用的表单（formKey、formName、formVersion、formType），
 * 权限范围（rightsScope：node 或 flow）、flowKey、parentFlowKey、nodeId，绑定的业务对象（boCode、boVersion、saveMode），
 * 以及该节点的表单权限 permission（流程表单权限 IBPS_BPM_FORM_RIGHTS，没有时取表单模块的流程权限）。
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmFormServiceImpl implements BpmFormService {

	private static final Logger logger = LoggerFactory.getLogger(BpmFormServiceImpl.class);

	/**
	 * Marker for an instance without a parent flow; isLocal treats it the same as a blank key.
	 */
	private static final String LOCAL_FLOW_KEY = "local_";
	private static final String RIGHTS_NODE = "node";
	private static final String RIGHTS_FLOW = "flow";

	private IBpmDefineReader bpmDefineReader;
	private BpmInstRepository bpmInstRepository;
	private BpmFormRightsRepository bpmFormRightsRepository;
	private IFormRightsService formRightsService;

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmFormRightsRepository(BpmFormRightsRepository bpmFormRightsRepository) {
		this.bpmFormRightsRepository = bpmFormRightsRepository;
	}

	@Autowired
	public void setFormRightsService(IFormRightsService formRightsService) {
		this.formRightsService = formRightsService;
	}

	@Override
	public void setFormOptions(TaskFinishCmd cmd, String procDefId, String nodeId, IBpmProcInst instance) {
		// The command is left untouched when it is null, the definition id is blank, it is not a
		// BaseActionCmd, or the definition cannot be read.
		if (cmd == null || StringUtil.isBlank(procDefId)) {
			return;
		}
		if (!(cmd instanceof BaseActionCmd)) {
			logger.warn("cannot set form options on {}", cmd.getClass().getName());
			return;
		}
		IBpmProcDefine<BpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(procDefId);
		if (procDefine == null) {
			return;
		}
		BpmProcExtendDefine extendDefine = procDefine.getBpmProcExtendDefine();

		// 节点表单优先，其次流程全局表单，再次父流程的全局表单
		String rightsScope = RIGHTS_NODE;
		// A form counts only if its type is set and is not NONE. For example, a node whose form
		// has type NONE falls through to the global form, and the scope becomes flow.
		IForm form = null;
		if (StringUtil.isNotBlank(nodeId)) {
			IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(procDefId, nodeId);
			if (nodeDefine != null && isUsable(nodeDefine.getForm())) {
				form = nodeDefine.getForm();
			}
		}
		if (form == null) {
			rightsScope = RIGHTS_FLOW;
			form = extendDefine == null ? null : extendDefine.getGlobalForm();
			// The parent's global form is tried only when the instance is known.
			if (!isUsable(form) && instance != null) {
				form = BpmUtil.getParentGlobalForm(instance.getId());
			}
		}

		String flowKey = procDefine.getProcDefineKey();
		// The definition key comes first and the instance key is the fallback; a blank result
		// later skips the form-module lookup.
		if (StringUtil.isBlank(flowKey) && instance != null) {
			flowKey = instance.getProcDefKey();
		}
		String parentFlowKey = getParentFlowKey(instance);

		// The LinkedHashMap's insertion order fixes the key order of the serialized JSON, and
		// every key is written even when its value is null.
		Map<String, Object> options = new LinkedHashMap<String, Object>();
		options.put("formKey", form == null ? null : form.getKey());
		options.put("formName", form == null ? null : form.getName());
		options.put("formVersion", form == null ? null : form.getVersion());
		options.put("formType", form == null || form.getType() == null ? null : form.getType().value());
		options.put("rightsScope", rightsScope);
		options.put("flowKey", flowKey);
		options.put("parentFlowKey", parentFlowKey);
		options.put("nodeId", nodeId);
		ProcBoDefine boDefine = extendDefine == null ? null : extendDefine.getBoDefine();
		options.put("boCode", boDefine == null ? null : boDefine.getKey());
		options.put("boVersion", boDefine == null ? null : boDefine.getVersion());
		options.put("saveMode", boDefine == null ? null : boDefine.getSaveType());
		// Flow-scope rights are looked up with a null node id, so node records and flow records
		// stay apart.
		String permissionNodeId = RIGHTS_NODE.equals(rightsScope) ? nodeId : null;
		options.put("permission", getPermission(procDefId, flowKey, permissionNodeId, rightsScope, parentFlowKey,
				form == null ? null : form.getKey()));

		((BaseActionCmd) cmd).setFormOptions(JacksonUtil.toJsonString(options));
	}

	private boolean isUsable(IForm form) {
		return form != null && form.getType() != null && !FormCategory.NONE.equals(form.getType());
	}

	/**
	 * 外部子流程实例取父流程的定义key，否则为本地（local_）。
	 */
	private String getParentFlowKey(IBpmProcInst instance) {
		// The running instance is checked first, then history, so a finished parent still yields
		// its key. Every other path returns local_, never null.
		if (instance == null || StringValidator.isZeroEmpty(instance.getParentInstId())) {
			return LOCAL_FLOW_KEY;
		}
		IBpmProcInst parent = bpmInstRepository.get(instance.getParentInstId());
		if (parent == null) {
			parent = bpmInstRepository.getHistoryById(instance.getParentInstId());
		}
		return parent == null || StringUtil.isBlank(parent.getProcDefKey()) ? LOCAL_FLOW_KEY : parent.getProcDefKey();
	}

	/**
	 * 节点（或流程）的表单权限：先取流程表单权限，没有时取表单模块中按流程key保存的权限。
	 */
	private Object getPermission(String procDefId, String flowKey, String nodeId, String rightsScope, String parentFlowKey, String formKey) {
		// Flow form rights win when their JSON yields a permission; a record that yields none
		// falls through to the form module.
		BpmFormRightsPo rights = bpmFormRightsRepository.getByDefIdAndNodeIdAndRightsType(procDefId, nodeId, rightsScope);
		if (rights != null && StringUtil.isNotBlank(rights.getPermission())) {
			Object permission = pickPermission(rights.getPermission(), parentFlowKey);
			if (permission != null) {
				return permission;
			}
		}
		if (StringUtil.isBlank(flowKey)) {
			return null;
		}
		// A null result, a failed call or an empty list gives no permission.
		APIResult<List<FormRightsPo>> result = formRightsService.findByFlowKey(flowKey);
		if (result == null || !result.isSuccess() || BeanUtils.isEmpty(result.getData())) {
			return null;
		}
		FormRightsPo local = null;
		for (FormRightsPo po : result.getData()) {
			// Node id and scope must match, with blank counting as equal to blank. A form key
			// mismatch skips a record only when both keys are set.
			if (!sameText(po.getNodeId(), nodeId) || !sameText(po.getRightsScope(), rightsScope)) {
				continue;
			}
			if (StringUtil.isNotBlank(formKey) && StringUtil.isNotBlank(po.getFormKey()) && !formKey.equals(po.getFormKey())) {
				continue;
			}
			// An exact parent-flow match returns at once, and for a local parentFlowKey the first
			// local record returns. Otherwise the first local record seen is kept as a fallback:
			// with parentFlowKey P and records [local, Q, P], the P record is returned; with
			// [local, Q], the local one is.
			if (isLocal(parentFlowKey) ? isLocal(po.getParentFlowKey()) : parentFlowKey.equals(po.getParentFlowKey())) {
				return toJsonValue(po.getPermission());
			}
			if (local == null && isLocal(po.getParentFlowKey())) {
				local = po;
			}
		}
		return local == null ? null : toJsonValue(local.getPermission());
	}

	/**
	 * 流程表单权限的 JSON 可为一个对象或对象数组；对象带 permission 时取之，否则整个对象即为权限。
	 * 数组中按父流程key选取，找不到时取本地的。
	 */
	@SuppressWarnings("unchecked")
	private Object pickPermission(String json, String parentFlowKey) {
		// A JSON object is used as the entry itself and a list is searched. Plain text that is
		// neither leaves entry null, so the result is null.
		Object value = toJsonValue(json);
		Map<String, Object> entry = null;
		if (value instanceof Map) {
			entry = (Map<String, Object>) value;
		} else if (value instanceof List) {
			Map<String, Object> local = null;
			for (Object item : (List<Object>) value) {
				if (!(item instanceof Map)) {
					continue;
				}
				Map<String, Object> map = (Map<String, Object>) item;
				String itemParent = map.get("parentFlowKey") == null ? null : String.valueOf(map.get("parentFlowKey"));
				// With a local parentFlowKey no exact match is tried, so the first local item is
				// chosen.
				if (!isLocal(parentFlowKey) && parentFlowKey.equals(itemParent)) {
					entry = map;
					break;
				}
				if (local == null && isLocal(itemParent)) {
					local = map;
				}
			}
			if (entry == null) {
				entry = local;
			}
		}
		if (entry == null) {
			return null;
		}
		// An entry without permission is itself the permission; a permission stored as JSON text
		// is parsed into a map or list.
		Object permission = entry.get("permission");
		if (permission == null) {
			return entry;
		}
		return permission instanceof String ? toJsonValue((String) permission) : permission;
	}

	/**
	 * Blank input gives null; object text becomes a map, array text a list, and anything else is
	 * returned as the raw string.
	 */
	private Object toJsonValue(String json) {
		if (StringUtil.isBlank(json)) {
			return null;
		}
		if (JacksonUtil.isJsonObject(json)) {
			return JacksonUtil.toMap(json);
		}
		if (JacksonUtil.isJsonArray(json)) {
			return JacksonUtil.getDTOList(json);
		}
		return json;
	}

	private boolean isLocal(String parentFlowKey) {
		return StringUtil.isBlank(parentFlowKey) || LOCAL_FLOW_KEY.equals(parentFlowKey);
	}

	/**
	 * A blank a matches only a blank b, so null and empty strings compare as equal.
	 */
	private boolean sameText(String a, String b) {
		return StringUtil.isBlank(a) ? StringUtil.isBlank(b) : a.equals(b);
	}

}

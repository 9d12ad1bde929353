// Stand-in for the platform form module's form rights management service (not part of this project): writes IBPS_FORM_RIGHTS of stubs-schema.sql.
package com.lc.ibps.form.provider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IFormRightsMgrService;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;

/**
 * 表单权限维护。权限JSON为一个对象或对象数组，每个对象有 flowKey、parentFlowKey、nodeId、rightsScope、
 * formKey，以及 permission（没有时整个对象即为权限）。
 */
@Service
public class FormRightsMgrProvider implements IFormRightsMgrService {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private FormRightsStore formRightsStore;

	@Autowired
	public void setFormRightsStore(FormRightsStore formRightsStore) {
		this.formRightsStore = formRightsStore;
	}

	@Override
	public APIResult<Void> saveFlowPermission(PermissionVo permissionVo) {
		return APIResult.call(() -> {
			List<FormRightsPo> rights = parse(permissionVo);
			if (rights == null) {
				return APIResult.failure(APIResult.FAILURE, "权限不是JSON：" + permissionVo.getPermission());
			}
			for (FormRightsPo po : rights) {
				formRightsStore.remove(po.getFlowKey(), po.getParentFlowKey(), po.getNodeId(), po.getRightsScope());
				formRightsStore.create(po);
			}
			return APIResult.success(null);
		});
	}

	@Override
	public APIResult<Void> resetFlowPermission(PermissionVo permissionVo) {
		return APIResult.call(() -> {
			List<FormRightsPo> rights = parse(permissionVo);
			if (rights == null) {
				return APIResult.failure(APIResult.FAILURE, "权限不是JSON：" + permissionVo.getPermission());
			}
			for (FormRightsPo po : rights) {
				formRightsStore.remove(po.getFlowKey(), po.getParentFlowKey(), po.getNodeId(), po.getRightsScope());
			}
			return APIResult.success(null);
		});
	}

	@Override
	public APIResult<Void> copyPermissionByFlowKey(BpmFormPermissionVo permissionVo) {
		return APIResult.call(() -> {
			for (FormRightsPo po : formRightsStore.findByFlowKey(permissionVo.getOldFlowKey())) {
				po.setId(null);
				po.setFlowKey(permissionVo.getNewFlowKey());
				formRightsStore.create(po);
			}
			return APIResult.success(null);
		});
	}

	@Override
	public APIResult<Void> saveFormRights(List<FormRightsPo> formRights) {
		return APIResult.call(() -> {
			if (formRights != null) {
				for (FormRightsPo po : formRights) {
					formRightsStore.create(po);
				}
			}
			return APIResult.success(null);
		});
	}

	private List<FormRightsPo> parse(PermissionVo permissionVo) {
		List<FormRightsPo> result = new ArrayList<FormRightsPo>();
		if (permissionVo == null || permissionVo.getPermission() == null) {
			return result;
		}
		JsonNode root;
		try {
			root = MAPPER.readTree(permissionVo.getPermission());
		} catch (Exception e) {
			return null;
		}
		if (root == null || root.isNull()) {
			return result;
		}
		if (root.isArray()) {
			for (JsonNode node : root) {
				result.add(toRights(node));
			}
		} else if (root.isObject()) {
			result.add(toRights(root));
		}
		return result;
	}

	private FormRightsPo toRights(JsonNode node) {
		FormRightsPo po = new FormRightsPo();
		po.setFormKey(text(node, "formKey"));
		po.setFlowKey(text(node, "flowKey"));
		po.setParentFlowKey(text(node, "parentFlowKey"));
		po.setNodeId(text(node, "nodeId"));
		po.setRightsScope(text(node, "rightsScope"));
		JsonNode permission = node.get("permission");
		if (permission == null || permission.isNull()) {
			po.setPermission(node.toString());
		} else {
			po.setPermission(permission.isTextual() ? permission.asText() : permission.toString());
		}
		return po;
	}

	private String text(JsonNode node, String field) {
		JsonNode value = node.get(field);
		return value == null || value.isNull() ? null : value.asText();
	}
}

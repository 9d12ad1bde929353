/*
 * Fills in a data object's id and tenant from its process instance. When the object's form options
 * yield a permission, it is passed to DataObjectUtil.handlerBOData with the object.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;
import com.lc.ibps.bpmn.utils.DataObjectUtil;

import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 流程业务数据保存处理器。
 * <ul>
 * <li>数据没有主键时，取流程实例的业务主键（实例的业务主键即业务数据主键），使保存更新原业务数据；</li>
 * <li>数据没有租户时取实例的租户；</li>
 * <li>按表单选项（formOptions）中的表单权限 permission，去掉权限 table 中标为 "y" 的数据（不保存），见 {@link DataObjectUtil}。</li>
 * </ul>
 */
@Service
public class DataObjectHandlerImpl implements DataObjectHandler {

	@Override
	public void handSaveData(IBpmProcInst instance, DataObjectModel dataObject) {
		// Does nothing without an instance, a data object or its business object definition; the
		// definition must have a primary key attribute.
		if (instance == null || dataObject == null || dataObject.getBoDef() == null) {
			return;
		}
		String pkCode = dataObject.getBoDef().getPkAttr().getCode();
		// The id comes from the object's id, then its primary key attribute, then the instance's
		// biz key. Whichever is found first is written back as the id and into an empty primary
		// key attribute.
		String id = dataObject.getId();
		if (StringUtil.isBlank(id)) {
			Object pk = dataObject.get(pkCode);
			id = pk == null ? null : String.valueOf(pk);
		}
		if (StringUtil.isBlank(id)) {
			id = instance.getBizKey();
		}
		if (StringUtil.isNotBlank(id)) {
			dataObject.setId(id);
			Object pk = dataObject.get(pkCode);
			if (pk == null || StringUtil.isBlank(String.valueOf(pk))) {
				dataObject.set(pkCode, id);
			}
		}

		// The tenant is copied only when it is missing and the instance is an AbstractPo.
		if (StringUtil.isBlank(dataObject.getTenantId()) && instance instanceof AbstractPo) {
			dataObject.setTenantId(((AbstractPo<?>) instance).getTenantId());
		}

		String permission = getPermission(dataObject.getFormOptions());
		if (StringUtil.isNotBlank(permission)) {
			DataObjectUtil.handlerBOData(permission, Collections.singletonList(dataObject));
		}
	}

	/**
	 * 表单选项中的权限：有 permission 时取之，否则表单选项本身带 table 时即为权限。
	 */
	private String getPermission(String formOptions) {
		// Returns a JSON object string or null. A text permission must itself be a JSON object, a
		// map permission is serialized again, and other types give null. Options with no
		// permission but a table key are used whole.
		if (StringUtil.isBlank(formOptions) || !JacksonUtil.isJsonObject(formOptions)) {
			return null;
		}
		Map<String, Object> options = JacksonUtil.toMap(formOptions);
		Object permission = options.get("permission");
		if (permission == null) {
			return options.containsKey("table") ? formOptions : null;
		}
		if (permission instanceof String) {
			return JacksonUtil.isJsonObject((String) permission) ? (String) permission : null;
		}
		return permission instanceof Map ? JacksonUtil.toJsonString(permission) : null;
	}

}

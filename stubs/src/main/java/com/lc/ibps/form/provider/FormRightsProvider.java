// Stand-in for the platform form module's form rights query service (not part of this project): answers from IBPS_FORM_RIGHTS of stubs-schema.sql.
package com.lc.ibps.form.provider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IFormRightsService;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 表单权限查询。
 */
@Service
public class FormRightsProvider implements IFormRightsService {

	private FormRightsStore formRightsStore;

	@Autowired
	public void setFormRightsStore(FormRightsStore formRightsStore) {
		this.formRightsStore = formRightsStore;
	}

	@Override
	public APIResult<List<FormRightsPo>> findByFlowKey(String flowKey) {
		return APIResult.call(() -> {
			return APIResult.success(formRightsStore.findByFlowKey(flowKey));
		});
	}
}

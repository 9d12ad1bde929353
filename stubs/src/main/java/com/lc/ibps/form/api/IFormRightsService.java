// Stand-in for the platform form module's form rights query API (not part of this project).
package com.lc.ibps.form.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 表单权限查询。
 */
public interface IFormRightsService {

	/** 流程键的全部表单权限 */
	APIResult<List<FormRightsPo>> findByFlowKey(String flowKey);
}

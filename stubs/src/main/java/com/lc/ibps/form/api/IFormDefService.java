// Stand-in for the platform form module's form definition service API (not part of this project).
package com.lc.ibps.form.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单定义服务。
 */
public interface IFormDefService {

	/**
	 * 表单键对应的主版本表单，不存在时数据为null。
	 *
	 * @param formKey 表单键
	 * @param withRights 是否带出权限（此处不用）
	 */
	APIResult<FormDefPo> getMainByFormKey(String formKey, boolean withRights);
}

// Stand-in for the platform form module's form rights management API (not part of this project).
package com.lc.ibps.form.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;

/**
 * 表单权限维护。
 */
public interface IFormRightsMgrService {

	/** 保存流程表单权限（先删同一流程键、父流程键、节点、范围的权限） */
	APIResult<Void> saveFlowPermission(PermissionVo permissionVo);

	/** 删除流程键、父流程键、节点、范围匹配的权限 */
	APIResult<Void> resetFlowPermission(PermissionVo permissionVo);

	/** 把旧流程键的权限复制到新流程键 */
	APIResult<Void> copyPermissionByFlowKey(BpmFormPermissionVo permissionVo);

	/** 保存表单权限，ID为空时生成 */
	APIResult<Void> saveFormRights(List<FormRightsPo> formRights);
}

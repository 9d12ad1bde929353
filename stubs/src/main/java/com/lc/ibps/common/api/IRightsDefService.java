// Stand-in for the platform common module's rights service API (not part of this project).
package com.lc.ibps.common.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 权限定义服务。
 */
public interface IRightsDefService {

	/**
	 * 用户拥有的权限ID：直接授予用户、授予其组织/岗位/角色/用户组，或授予所有人的。
	 *
	 * @param rightsKey 权限键
	 * @param userId 用户ID
	 */
	APIResult<List<Object>> buildCrossIds(String rightsKey, String userId);
}

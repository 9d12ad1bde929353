// Stand-in for the platform API's user model (not part of this project).
package com.lc.ibps.api.base.model;

/**
 * 当前用户的最小视图：用户ID、全名、是否超级管理员。
 */
public interface User {

	String getUserId();

	String getFullname();

	boolean isSuper();

}

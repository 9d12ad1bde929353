// Stand-in for the platform's permission exception (base.core; not part of this project).
package com.lc.ibps.base.core.exception;

/**
 * 无权限异常。
 */
public class PermissionException extends BaseException {

	private static final long serialVersionUID = 1L;

	public static final int PERMISSION_STATE = 403;

	public PermissionException(String message) {
		super(PERMISSION_STATE, message);
	}
}

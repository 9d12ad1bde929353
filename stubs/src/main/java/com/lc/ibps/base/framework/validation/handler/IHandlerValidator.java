// Stand-in for the platform framework's handler validator interface (not part of this project).
package com.lc.ibps.base.framework.validation.handler;

/**
 * 处理器校验器，T 为校验设置。
 */
public interface IHandlerValidator<T> {

	T getValidation();

	/** 校验；有错误时 hasError() 为 true。 */
	HandlerValidationErrors validate(String key);

	/** 处理结束后的清理（如释放占用的键）。 */
	void afterInvoke();

}

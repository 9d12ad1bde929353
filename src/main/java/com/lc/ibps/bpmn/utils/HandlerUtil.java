/*
 * Runs a handler written as "beanId.method". The bean is fetched through AppUtil, and its public
 * one-argument method is invoked reflectively with the ActionCmd. A blank handler does nothing,
 * while a malformed string, an unknown bean or a missing method each raise an exception before
 * anything is invoked.
 */
package com.lc.ibps.bpmn.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;

/**
 * 执行定义中配置的前置/后置处理器，格式：beanId.method，方法参数为 ActionCmd
 */
public class HandlerUtil {

	private HandlerUtil() {
	}

	public static void invokeHandler(ActionCmd actionCmd, String handler) throws Exception {
		if (StringUtil.isBlank(handler)) {
			return;
		}
		// The last dot is used so that a bean id may itself contain dots: "a.b.run" gives bean
		// "a.b" and method "run".
		int idx = handler.lastIndexOf('.');
		// This rejects ".run" (idx 0), "bean." (dot is the last character) and "bean" (idx -1).
		if (idx <= 0 || idx == handler.length() - 1) {
			throw new IllegalArgumentException(StringUtil.build("handler [", handler, "] must be beanId.method"));
		}
		String beanId = handler.substring(0, idx);
		String methodName = handler.substring(idx + 1);
		Object bean = AppUtil.getBean(beanId);
		if (bean == null) {
			throw new IllegalArgumentException(StringUtil.build("handler bean [", beanId, "] not found"));
		}
		Method method = findMethod(bean.getClass(), methodName);
		if (method == null) {
			throw new NoSuchMethodException(StringUtil.build(beanId, ".", methodName, "(ActionCmd)"));
		}
		try {
			method.invoke(bean, actionCmd);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof Exception) {
				throw (Exception) t;
			}
			throw e;
		}
	}

	/**
	 * Searches public methods, inherited ones included, in two passes. The first prefers a
	 * parameter of type ActionCmd or a supertype such as Object; the second accepts a subtype of
	 * ActionCmd. Within a pass, the first match in getMethods order wins.
	 */
	private static Method findMethod(Class<?> clazz, String methodName) {
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0].isAssignableFrom(ActionCmd.class)) {
				return method;
			}
		}
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == 1
					&& ActionCmd.class.isAssignableFrom(method.getParameterTypes()[0])) {
				return method;
			}
		}
		return null;
	}
}

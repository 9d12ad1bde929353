// Stand-in for the platform's static Spring context holder (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;

/**
 * 静态访问 Spring 上下文。
 * <p>
 * 作为 {@link BeanFactoryPostProcessor} 它在任何普通单例创建之前就拿到上下文，
 * 因此可以在其他 Bean 的字段初始化或静态初始化中使用 {@link #getBean(Class)}。
 * 没有对应 Bean 时 getBean 返回 null。
 */
@Component
public class AppUtil implements ApplicationContextAware, BeanFactoryPostProcessor, PriorityOrdered {

	private static volatile ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		setContext(applicationContext);
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// 仅为提前实例化本类（从而提前拿到上下文）
	}

	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}

	/**
	 * 设置上下文（测试或非 Spring Boot 启动时也可直接调用）。
	 */
	public static void setContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * 按类型取 Bean；没有时返回 null，有多个且无主 Bean 时抛出异常。
	 */
	public static <T> T getBean(Class<T> cls) {
		ApplicationContext ctx = context;
		if (ctx == null || cls == null) {
			return null;
		}
		try {
			return ctx.getBean(cls);
		} catch (NoUniqueBeanDefinitionException e) {
			throw e;
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}

	/**
	 * 按名称取 Bean；没有时返回 null。
	 */
	public static Object getBean(String name) {
		ApplicationContext ctx = context;
		if (ctx == null || name == null || !ctx.containsBean(name)) {
			return null;
		}
		return ctx.getBean(name);
	}

	public static <T> Map<String, T> getBeansOfType(Class<T> cls) {
		ApplicationContext ctx = context;
		if (ctx == null) {
			return Collections.emptyMap();
		}
		return ctx.getBeansOfType(cls);
	}

	public static String getProperty(String key) {
		ApplicationContext ctx = context;
		return ctx == null ? null : ctx.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		ApplicationContext ctx = context;
		return ctx == null ? defaultValue : ctx.getEnvironment().getProperty(key, defaultValue);
	}

	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		ApplicationContext ctx = context;
		return ctx == null ? defaultValue : ctx.getEnvironment().getProperty(key, targetType, defaultValue);
	}

	/**
	 * 发布事件（同步，由 Spring 的监听器处理）。
	 */
	public static void publishEvent(Object event) {
		ApplicationContext ctx = context;
		if (ctx != null && event != null) {
			ctx.publishEvent(event);
		}
	}
}

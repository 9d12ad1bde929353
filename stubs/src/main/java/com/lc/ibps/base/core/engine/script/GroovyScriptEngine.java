// Stand-in for the platform's Groovy script engine bean (base.core; not part of this project).
package com.lc.ibps.base.core.engine.script;

import com.lc.ibps.base.core.util.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.MissingPropertyException;
import groovy.lang.Script;

/**
 * Groovy 脚本引擎：脚本为可用 return 返回值的脚本体，变量来自传入的 Map；
 * 变量中没有的名称再按 Spring Bean 名称解析（脚本可调用服务 Bean）。编译结果按脚本文本缓存。
 */
@Component
public class GroovyScriptEngine {

	private static final Logger LOGGER = LoggerFactory.getLogger(GroovyScriptEngine.class);

	private static final int MAX_CACHE = 2000;

	private final Object lock = new Object();

	private GroovyShell shell = newShell();

	private final Map<String, Class<? extends Script>> cache = new ConcurrentHashMap<String, Class<? extends Script>>();

	/**
	 * 执行脚本，不关心返回值。
	 */
	public void execute(String script, Map<String, Object> vars) {
		executeObject(script, vars);
	}

	/**
	 * 执行脚本并返回其结果。
	 */
	public Object executeObject(String script, Map<String, Object> vars) {
		if (script == null || script.trim().isEmpty()) {
			return null;
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("groovy script => {}", script);
		}
		Script instance = InvokerHelper.createScript(compile(script), new BeanBinding(vars));
		return instance.run();
	}

	/**
	 * 执行脚本并返回布尔结果；结果为 null 或不是布尔值时返回 null。
	 */
	public Boolean executeBoolean(String script, Map<String, Object> vars) {
		Object result = executeObject(script, vars);
		if (result instanceof Boolean) {
			return (Boolean) result;
		}
		if (result instanceof String && ("true".equalsIgnoreCase((String) result) || "false".equalsIgnoreCase((String) result))) {
			return Boolean.valueOf((String) result);
		}
		return null;
	}

	public String executeString(String script, Map<String, Object> vars) {
		Object result = executeObject(script, vars);
		return result == null ? null : result.toString();
	}

	private Class<? extends Script> compile(String script) {
		Class<? extends Script> cls = cache.get(script);
		if (cls == null) {
			synchronized (lock) {
				cls = cache.get(script);
				if (cls == null) {
					if (cache.size() >= MAX_CACHE) {
						// 换新的 GroovyShell，旧脚本类随其类加载器释放
						cache.clear();
						shell = newShell();
					}
					cls = shell.parse(script).getClass();
					cache.put(script, cls);
				}
			}
		}
		return cls;
	}

	private static GroovyShell newShell() {
		return new GroovyShell(GroovyScriptEngine.class.getClassLoader());
	}

	/**
	 * 变量表：先查传入的变量，再查同名 Spring Bean。
	 */
	private static class BeanBinding extends Binding {

		BeanBinding(Map<String, Object> vars) {
			super(vars == null ? new HashMap<String, Object>() : new HashMap<String, Object>(vars));
		}

		@Override
		public Object getVariable(String name) {
			if (super.hasVariable(name)) {
				return super.getVariable(name);
			}
			Object bean = AppUtil.getBean(name);
			if (bean != null) {
				return bean;
			}
			throw new MissingPropertyException(name, getClass());
		}

		@Override
		public boolean hasVariable(String name) {
			return super.hasVariable(name) || AppUtil.getBean(name) != null;
		}
	}
}

// Stand-in for the platform's exception analysis helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

/**
 * 异常解析：沿异常链查找由 SPI（{@link AbstractSpiExceptionService}，经 {@link ServiceLoader} 加载）
 * 负责的异常并交给它翻译；否则取链上第一个自带状态的 {@link BaseException}；再否则返回 500 与原始消息。
 */
public final class ExceptionUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionUtil.class);

	private static final int DEFAULT_STATE = BaseException.DEFAULT_STATE;

	private static volatile Map<String, AbstractSpiExceptionService> services;

	private ExceptionUtil() {
	}

	/**
	 * 解析异常，返回给用户的消息。
	 */
	public static String analysisCause(Exception e) {
		return analysisCauseWithState(e).getSecond();
	}

	/**
	 * 解析异常，返回（状态码，消息）。
	 */
	public static Pair<Integer, String> analysisCauseWithState(Exception e) {
		if (e == null) {
			return Pair.of(DEFAULT_STATE, "");
		}
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		BaseException base = null;
		for (Throwable t = e; t != null && seen.add(t); t = t.getCause()) {
			AbstractSpiExceptionService service = findService(t.getClass());
			if (service != null) {
				Pair<Integer, String> pair = analysis(service, t);
				if (pair != null) {
					return pair;
				}
			}
			if (base == null && t instanceof BaseException && !isWrapper(t)) {
				base = (BaseException) t;
			}
		}
		if (base != null) {
			return Pair.of(base.getState(), message(base));
		}
		return Pair.of(DEFAULT_STATE, message(e));
	}

	/**
	 * SPI 的 Exception 与 Throwable 两个重载识别的消息不同：先用 Exception 重载，
	 * 它没有翻译（消息仍是原文）时再用 Throwable 重载。
	 */
	private static Pair<Integer, String> analysis(AbstractSpiExceptionService service, Throwable t) {
		Pair<Integer, String> first = null;
		try {
			if (t instanceof Exception) {
				first = service.doAnalysisWithState((Exception) t);
				if (first != null && !isRaw(first, t)) {
					return first;
				}
			}
			Pair<Integer, String> second = service.doAnalysisWithState(t);
			if (second != null && (first == null || !isRaw(second, t))) {
				return second;
			}
		} catch (RuntimeException ex) {
			LOGGER.warn("exception service {} failed: {}", service.getClass().getName(), ex.getMessage());
		}
		return first;
	}

	private static boolean isRaw(Pair<Integer, String> pair, Throwable t) {
		String msg = pair.getSecond();
		return msg == null || msg.equals(t.getMessage());
	}

	/** 仅包装原因、没有自己消息的 BaseException（new BaseException(cause)） */
	private static boolean isWrapper(Throwable t) {
		Throwable cause = t.getCause();
		if (cause == null) {
			return false;
		}
		String msg = t.getMessage();
		return msg == null || msg.equals(cause.getMessage()) || msg.equals(cause.toString());
	}

	private static String message(Throwable e) {
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		for (Throwable t = e; t != null && seen.add(t); t = t.getCause()) {
			if (t.getMessage() != null && !t.getMessage().isEmpty()) {
				return t.getMessage();
			}
		}
		return e.toString();
	}

	private static AbstractSpiExceptionService findService(Class<?> cls) {
		Map<String, AbstractSpiExceptionService> map = getServices();
		if (map.isEmpty()) {
			return null;
		}
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			AbstractSpiExceptionService service = map.get(c.getName());
			if (service != null) {
				return service;
			}
		}
		return null;
	}

	private static Map<String, AbstractSpiExceptionService> getServices() {
		Map<String, AbstractSpiExceptionService> map = services;
		if (map == null) {
			synchronized (ExceptionUtil.class) {
				map = services;
				if (map == null) {
					map = load();
					services = map;
				}
			}
		}
		return map;
	}

	private static Map<String, AbstractSpiExceptionService> load() {
		Map<String, AbstractSpiExceptionService> map = new LinkedHashMap<String, AbstractSpiExceptionService>();
		ClassLoader loader = ExceptionUtil.class.getClassLoader();
		try {
			for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class, loader)) {
				if (service.getClassName() != null && !map.containsKey(service.getClassName())) {
					map.put(service.getClassName(), service);
				}
			}
		} catch (Throwable t) {
			LOGGER.warn("loading exception services failed: {}", t.getMessage());
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("exception services => {}", map.keySet());
		}
		return Collections.unmodifiableMap(map);
	}
}

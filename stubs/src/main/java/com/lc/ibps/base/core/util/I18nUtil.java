// Stand-in for the platform's i18n helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import com.lc.ibps.api.base.constants.StateEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

import org.springframework.context.ApplicationContext;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * 国际化消息：依次查 Spring 上下文的 MessageSource、本模块的消息文件（i18n/ibps-messages*.properties），
 * 键为 "state.&lt;code&gt;" 时再退到 {@link StateEnum} 的文本；都没有时返回键本身。
 * 参数按 {0}、{1} 替换（状态文本按 %s 替换）。
 */
public final class I18nUtil {

	private static final String STATE_PREFIX = "state.";

	private static final ResourceBundleMessageSource DEFAULT_SOURCE = new ResourceBundleMessageSource();

	static {
		DEFAULT_SOURCE.setBasenames("i18n/ibps-messages");
		DEFAULT_SOURCE.setDefaultEncoding("UTF-8");
		DEFAULT_SOURCE.setFallbackToSystemLocale(false);
		DEFAULT_SOURCE.setUseCodeAsDefaultMessage(false);
	}

	private I18nUtil() {
	}

	public static String getMessage(String key, Object... args) {
		if (key == null) {
			return null;
		}
		Locale locale = LocaleContextHolder.getLocale();
		ApplicationContext context = AppUtil.getApplicationContext();
		if (context != null) {
			try {
				return context.getMessage(key, args, locale);
			} catch (NoSuchMessageException | IllegalStateException ignore) {
				// 继续查默认消息
			}
		}
		try {
			return DEFAULT_SOURCE.getMessage(key, args, locale);
		} catch (NoSuchMessageException ignore) {
			// 继续
		}
		if (key.startsWith(STATE_PREFIX)) {
			String text = stateText(key.substring(STATE_PREFIX.length()));
			if (text != null) {
				return format(text, args);
			}
		}
		return key;
	}

	private static String stateText(String code) {
		for (StateEnum state : StateEnum.values()) {
			if (String.valueOf(state.getCode()).equals(code)) {
				return state.getText();
			}
		}
		return null;
	}

	private static String format(String text, Object[] args) {
		if (args == null || args.length == 0) {
			return text;
		}
		if (text.contains("{0}")) {
			return MessageFormat.format(text, args);
		}
		if (text.contains("%")) {
			try {
				return String.format(text, args);
			} catch (IllegalFormatException ignore) {
				// 参数与占位符不符时附在文本后
			}
		}
		return text + " " + Arrays.toString(args);
	}
}

// Stand-in for the platform framework's handler validation utility (not part of this project).
package com.lc.ibps.base.framework.validation.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 处理器校验：唯一性（幂等）锁。同一类别下的键在处理结束前只能被占用一次。
 */
public class HandlerValidationUtil {

	/** 占用中的键 → 占用到期时间（毫秒，Long.MAX_VALUE 表示直到释放）。 */
	private static final Map<String, Long> HELD = new ConcurrentHashMap<String, Long>();

	private HandlerValidationUtil() {
	}

	/**
	 * 创建唯一性校验器。
	 *
	 * @param key 键
	 * @param type 类别
	 * @param timeout 占用时长（毫秒），为空表示直到释放
	 * @param message 重复时的提示
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator2(String key, String type, Long timeout,
			String message) {
		return new UniqueValidator(new UniqueHandlerValidation(key, type, timeout, message));
	}

	/** 处理结束：释放校验器占用的键；可传 null。 */
	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		if (validator != null) {
			validator.afterInvoke();
		}
	}

	private static final class UniqueValidator implements IHandlerValidator<UniqueHandlerValidation> {

		private final UniqueHandlerValidation validation;
		private String heldKey;

		private UniqueValidator(UniqueHandlerValidation validation) {
			this.validation = validation;
		}

		@Override
		public UniqueHandlerValidation getValidation() {
			return validation;
		}

		@Override
		public HandlerValidationErrors validate(String key) {
			HandlerValidationErrors errors = new HandlerValidationErrors();
			String k = validation.getType() + ":" + (key == null ? validation.getKey() : key);
			long now = System.currentTimeMillis();
			long until = validation.getTimeout() == null || validation.getTimeout() <= 0 ? Long.MAX_VALUE
					: now + validation.getTimeout();
			boolean[] acquired = new boolean[1];
			HELD.compute(k, (name, old) -> {
				if (old == null || old < now) {
					acquired[0] = true;
					return until;
				}
				return old;
			});
			if (acquired[0]) {
				heldKey = k;
			} else {
				errors.addError(validation.getMessage() == null ? "Duplicate processing of " + k : validation.getMessage());
			}
			return errors;
		}

		@Override
		public void afterInvoke() {
			if (heldKey != null) {
				HELD.remove(heldKey);
				heldKey = null;
			}
		}

	}

}

// Stand-in for the platform's bean helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.objenesis.SpringObjenesis;
import org.springframework.util.ClassUtils;

/**
 * Bean 工具：判空、按属性名复制（目标在前、源在后）、克隆。
 */
public class BeanUtils {

	private static final SpringObjenesis OBJENESIS = new SpringObjenesis();

	protected BeanUtils() {
	}

	/**
	 * 为空：null、空白字符串、空集合/Map/数组。数字、日期等其他对象从不为空。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * cls 是否为 parent 或其子类（实现）。
	 */
	public static boolean isInherit(Class<?> cls, Class<?> parent) {
		return cls != null && parent != null && parent.isAssignableFrom(cls);
	}

	/**
	 * 把 src 中非 null 的同名属性复制到 dest。
	 */
	public static void copyNotNullProperties(Object dest, Object src) {
		copy(dest, src, true);
	}

	/**
	 * 把 src 的同名属性（含 null）复制到 dest。
	 */
	public static void copyProperties(Object dest, Object src) {
		copy(dest, src, false);
	}

	private static void copy(Object dest, Object src, boolean skipNull) {
		if (dest == null || src == null) {
			return;
		}
		for (PropertyDescriptor target : org.springframework.beans.BeanUtils.getPropertyDescriptors(dest.getClass())) {
			Method writer = target.getWriteMethod();
			if (writer == null) {
				continue;
			}
			PropertyDescriptor source = org.springframework.beans.BeanUtils.getPropertyDescriptor(src.getClass(), target.getName());
			if (source == null || source.getReadMethod() == null) {
				continue;
			}
			Method reader = source.getReadMethod();
			if (!ClassUtils.isAssignable(writer.getParameterTypes()[0], reader.getReturnType())) {
				continue;
			}
			try {
				reader.setAccessible(true);
				Object value = reader.invoke(src);
				if (value == null && (skipNull || writer.getParameterTypes()[0].isPrimitive())) {
					continue;
				}
				writer.setAccessible(true);
				writer.invoke(dest, value);
			} catch (Exception e) {
				throw new IllegalStateException("copy property '" + target.getName() + "' failed", e);
			}
		}
	}

	/**
	 * 浅克隆：同类新实例，逐个复制属性。
	 */
	public static Object cloneBean(Object o) {
		if (o == null) {
			return null;
		}
		Object target = newInstance(o.getClass());
		copyProperties(target, o);
		return target;
	}

	/**
	 * 复制对象：同类新实例，逐个复制字段（不经序列化）；字段中的 Map/List/Set 换成新的容器，其元素共用。
	 */
	public static Object copy(Object o) {
		if (o == null || isImmutable(o)) {
			return o;
		}
		if (o instanceof Date) {
			return ((Date) o).clone();
		}
		if (o instanceof Map || o instanceof Collection) {
			return copyContainer(o);
		}
		Object target = newInstance(o.getClass());
		for (Class<?> c = o.getClass(); c != null && c != Object.class && !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(o);
					if (value instanceof Map || value instanceof Collection) {
						Object copied = copyContainer(value);
						if (field.getType().isInstance(copied)) {
							value = copied;
						}
					}
					field.set(target, value);
				} catch (Exception e) {
					throw new IllegalStateException("copy field '" + field.getName() + "' failed", e);
				}
			}
		}
		return target;
	}

	private static boolean isImmutable(Object o) {
		return o instanceof CharSequence || o instanceof Number || o instanceof Boolean || o instanceof Character
				|| o instanceof Enum || o instanceof Class;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copyContainer(Object value) {
		try {
			Constructor<?> constructor = value.getClass().getConstructor();
			Object copied = constructor.newInstance();
			if (value instanceof Map) {
				((Map) copied).putAll((Map) value);
			} else {
				((Collection) copied).addAll((Collection) value);
			}
			return copied;
		} catch (Exception e) {
			// 不可实例化（如 Collections.unmodifiableList）时换成普通容器
		}
		if (value instanceof Map) {
			return new LinkedHashMap((Map) value);
		}
		if (value instanceof Set) {
			return new LinkedHashSet((Set) value);
		}
		if (value instanceof List) {
			return new ArrayList((List) value);
		}
		return value;
	}

	private static Object newInstance(Class<?> cls) {
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (NoSuchMethodException e) {
			return OBJENESIS.newInstance(cls);
		} catch (Exception e) {
			throw new IllegalStateException("cannot instantiate " + cls.getName(), e);
		}
	}
}

// Stand-in for the platform's collection helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 集合工具。
 */
public final class Collections {

	private Collections() {
	}

	/**
	 * 深复制列表：元素可序列化时经 Java 序列化复制，否则逐个按字段复制（{@link BeanUtils#copy(Object)}）。
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> src) {
		if (src == null) {
			return null;
		}
		boolean serializable = true;
		for (T item : src) {
			if (item != null && !(item instanceof Serializable)) {
				serializable = false;
				break;
			}
		}
		if (serializable) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(new ArrayList<T>(src));
				out.close();
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
				try {
					return (List<T>) in.readObject();
				} finally {
					in.close();
				}
			} catch (IOException | ClassNotFoundException e) {
				// 退到逐个复制
			}
		}
		List<T> list = new ArrayList<T>(src.size());
		for (T item : src) {
			list.add((T) BeanUtils.copy(item));
		}
		return list;
	}
}

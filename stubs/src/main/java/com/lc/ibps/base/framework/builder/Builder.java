// Stand-in for the platform framework's generic object builder (not part of this project).
package com.lc.ibps.base.framework.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 通用对象构建器：{@code Builder.of(Xxx::new).with(Xxx::setA, a).build()}。
 */
public class Builder<T> {

	private final Supplier<T> instantiator;
	private final List<Consumer<T>> modifiers = new ArrayList<Consumer<T>>();

	private Builder(Supplier<T> instantiator) {
		this.instantiator = instantiator;
	}

	public static <T> Builder<T> of(Supplier<T> instantiator) {
		return new Builder<T>(instantiator);
	}

	public <U> Builder<T> with(BiConsumer<T, U> consumer, U value) {
		modifiers.add(instance -> consumer.accept(instance, value));
		return this;
	}

	public T build() {
		T value = instantiator.get();
		for (Consumer<T> modifier : modifiers) {
			modifier.accept(value);
		}
		return value;
	}

}

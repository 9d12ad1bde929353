// Stand-in for the platform framework's thread-count strategy (not part of this project).
package com.lc.ibps.base.framework.executor.impl;

import com.lc.ibps.base.framework.executor.CalculateThreadSize;

/**
 * 线程数 = max(1, min(期望数, CPU 核数 * 2))。
 */
public class CalculateThreadSizeImpl implements CalculateThreadSize {

	private final int size;

	public CalculateThreadSizeImpl(int size) {
		this.size = size;
	}

	@Override
	public int getThreadSize() {
		int max = Runtime.getRuntime().availableProcessors() * 2;
		return Math.max(1, Math.min(size, max));
	}

}

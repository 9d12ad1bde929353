// Stand-in for the platform framework's thread-count strategy interface (not part of this project).
package com.lc.ibps.base.framework.executor;

/**
 * 计算线程池的线程数。
 */
public interface CalculateThreadSize {

	int getThreadSize();

}

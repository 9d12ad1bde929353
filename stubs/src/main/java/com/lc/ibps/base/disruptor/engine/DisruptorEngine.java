// Stand-in for the platform's disruptor engine bean (not part of this project).
package com.lc.ibps.base.disruptor.engine;

import org.springframework.stereotype.Component;

/**
 * 异步事件引擎（多线程）。
 */
@Component
public class DisruptorEngine extends AbstractDisruptorEngine {

	public DisruptorEngine() {
		super("disruptor", 2);
	}

	/**
	 * 是否用异步引擎处理流程操作日志等；本服务同步处理（返回 false）。
	 */
	public static boolean isDisruptorInvoke() {
		return false;
	}

}
